package net.dravevan.business.database;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.transaction.CannotCreateTransactionException;

/**
 * This aspect updates the database reachability status whenever a repository
 * method or a transactional business or service method is called through a proxy.
 */
@Aspect
@Order(Ordered.HIGHEST_PRECEDENCE)
public class DatabaseReachabilityHandler {

    private final Database database;

    public DatabaseReachabilityHandler(Database database) {
        this.database = database;
    }

    /**
     * The "+" also matches subtypes, so every method executed in any implementation of either
     * repository type is monitored.
     */
    @Pointcut("(within(net.dravevan.business.database.repository.BaseRepository+) || "
            + "within(net.dravevan.business.database.repository.DeviceRepositoryCustom+)) && "
            + "execution(* *(..))")
    public void monitorRepositories() {
    }

    @Pointcut("execution(* net.dravevan.business..*.*(..))")
    public void inBusinessLayer() {
    }

    @Pointcut("execution(* net.dravevan.service..*.*(..))")
    public void inServiceLayer() {
    }

    @Pointcut("execution(@org.springframework.transaction.annotation.Transactional * *(..))")
    public void isTransactional() {
    }

    /**
     * This advice intercepts calls of methods annotated with
     * {@code @Transactional} in the **business and service** layer, as well as
     * every call of every repository's method. A successful call marks the
     * database as connected; a {@link CannotCreateTransactionException} marks it
     * as disconnected and is rethrown.
     */
    @Around("((inBusinessLayer() || inServiceLayer()) && isTransactional()) || "
            + "monitorRepositories()")
    public Object wrapTransactionMethod(ProceedingJoinPoint pjp) throws Throwable {
        // @Order(HIGHEST_PRECEDENCE) makes this the outermost advice, so it wraps lower-ordered
        // advice such as transaction handling and sees failures to open a transaction.
        try {
            Object result = pjp.proceed();
            // Marked connected only after the call returns normally. Exceptions other than the one
            // caught below leave the status unchanged.
            database.setConnected(true);
            return result;
        } catch (CannotCreateTransactionException ex) {
            database.setConnected(false);
            throw ex;
        }
    }
}
