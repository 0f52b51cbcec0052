/*
 * Maps database and JPA exceptions to ErrorCode values, falling back to a generic code when
 * nothing specific matches. A PersistenceException is first checked for a schema mismatch. It is
 * then converted by the injected Spring translator into a DataAccessException, which is dispatched
 * by type to connection or JPA system handlers that inspect the root cause. Connection failures
 * with an SQLException root are resolved per database type, with vendor codes mapped only for
 * MySQL.
 */
package net.dravevan.business.database;

import static net.dravevan.unsorted.ErrorCode.DB_ACCESS_DENIED;
import static net.dravevan.unsorted.ErrorCode.DB_CONNECTION_FAILURE;
import static net.dravevan.unsorted.ErrorCode.DB_CONNECTION_REFUSED;
import static net.dravevan.unsorted.ErrorCode.DB_CONNECTION_TIMED_OUT;
import static net.dravevan.unsorted.ErrorCode.DB_INVALID_ENC_KEY;
import static net.dravevan.unsorted.ErrorCode.DB_INVALID_USERNAME_OR_PASSWORD;
import static net.dravevan.unsorted.ErrorCode.DB_PROBLEM;
import static net.dravevan.unsorted.ErrorCode.DB_STRUCTURE_INCONSISTENCY;
import static net.dravevan.unsorted.ErrorCode.DB_UNKNOWN_HOST;
import static net.dravevan.unsorted.ErrorCode.DB_UNKNOWN_NAME;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.persistence.PersistenceException;

import net.dravevan.database.DatabaseType;
import net.dravevan.unsorted.ErrorCode;

import org.hibernate.tool.schema.spi.SchemaManagementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.orm.jpa.JpaSystemException;

/**
 * This class translates exceptions from database and related components into
 * {@link ErrorCode}s.
 */
public class ExceptionTranslator {

    private static final Logger log = LoggerFactory.getLogger(ExceptionTranslator.class);
    private final PersistenceExceptionTranslator persistenceExceptionTranslator;

    public ErrorCode translate(DataAccessException exception, DatabaseType dbType) {

        ErrorCode errorCode = null;

        // Only these three types get special handling; any other DataAccessException yields
        // DB_PROBLEM.
        if (exception instanceof CannotGetJdbcConnectionException) {
            errorCode = translate((CannotGetJdbcConnectionException) exception, dbType);
        } else if (exception instanceof JpaSystemException) {
            errorCode = translate((JpaSystemException) exception);
        } else if (exception instanceof BadSqlGrammarException) {
            log.error("Bad sql", exception);
            // Unlike the other branches, grammar errors are logged and rethrown unchecked instead
            // of becoming an ErrorCode.
            throw new RuntimeException(exception);
        }

        return errorCode == null ? DB_PROBLEM : errorCode;
    }

    private ErrorCode translate(JpaSystemException exception) {
        ErrorCode errorCode = null;

        Throwable rootCause = exception.getRootCause();

        // Any other root cause, or none, leaves null, which the public translate turns into
        // DB_PROBLEM; for example a root IllegalStateException ends as DB_PROBLEM.
        if (rootCause instanceof BadPaddingException) {
            // Decryption failed, i.e. the encryption key is wrong.
            errorCode = DB_INVALID_ENC_KEY;
        }

        return errorCode;
    }

    private ErrorCode translate(CannotGetJdbcConnectionException exception, DatabaseType dbType) {

        ErrorCode errorCode = null;
        Throwable rootCause = exception.getRootCause();

        if (rootCause != null) {

            if (rootCause instanceof ConnectException) {

                // Only this exact message counts as a timeout; a ConnectException with any other
                // message is reported as refused.
                if (rootCause.getMessage().equals("Connection timed out: connect")) {
                    return DB_CONNECTION_TIMED_OUT;
                } else {
                    errorCode = DB_CONNECTION_REFUSED;
                }

            } else if (rootCause instanceof UnknownHostException) {
                errorCode = DB_UNKNOWN_HOST;
            } else if (rootCause instanceof SQLException) {

                SQLException ex = (SQLException) rootCause;

                // Only HSQL and MYSQL are resolved; for POSTGRESQL the code stays null and falls
                // back to DB_CONNECTION_FAILURE below.
                switch (dbType) {
                    case HSQL:
                        errorCode = resolveHsqlErrorCode(ex.getSQLState(), ex.getErrorCode());
                        break;
                    case MYSQL:
                        errorCode = resolveMysqlErrorCode(ex.getSQLState(), ex.getErrorCode());
                        break;
                }

            }
        }

        return errorCode == null ? DB_CONNECTION_FAILURE : errorCode;
    }

    private ErrorCode resolveMysqlErrorCode(final String sqlState, final int vendorCode) {
        ErrorCode errorCode = null;

        // Vendor codes other than these three return null, so the caller reports
        // DB_CONNECTION_FAILURE; for example 1045 gives DB_INVALID_USERNAME_OR_PASSWORD.
        switch (vendorCode) {
            case 1045:
                errorCode = DB_INVALID_USERNAME_OR_PASSWORD;
                break;
            case 1044:
                errorCode = DB_ACCESS_DENIED;
                break;
            case 1049:
                errorCode = DB_UNKNOWN_NAME;
                break;
        }

        return errorCode;
    }

    /**
     * Ignores both arguments, so every HSQL connection failure with an SQLException root becomes
     * DB_PROBLEM.
     */
    private ErrorCode resolveHsqlErrorCode(final String sqlState, final int errorCode) {
        return DB_PROBLEM;
    }

    /**
     * Translates an exception thrown by persistence methods for JPA into an
     * ErrorCode if possible.
     */
    public ErrorCode translate(PersistenceException exception, DatabaseType dbType) {

        // Checked before translation, so a schema management failure as the direct cause reports
        // DB_STRUCTURE_INCONSISTENCY; one nested deeper is not detected here.
        if (exception.getCause() instanceof SchemaManagementException) {
            return DB_STRUCTURE_INCONSISTENCY;
        }

        DataAccessException dae = persistenceExceptionTranslator.translateExceptionIfPossible(exception);

        // A null result means the Spring translator could not convert the exception, which is
        // reported as DB_PROBLEM.
        if (dae != null) {
            return translate(dae, dbType);
        }

        return DB_PROBLEM;
    }

    public ExceptionTranslator(final PersistenceExceptionTranslator persistenceExceptionTranslator) {
        this.persistenceExceptionTranslator = persistenceExceptionTranslator;
    }
}
