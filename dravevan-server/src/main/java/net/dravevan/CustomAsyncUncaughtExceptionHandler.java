/*
 * Receives exceptions that escape async method calls and logs them at error level with the failing
 * method, without rethrowing them.
 */
package net.dravevan;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;

public class CustomAsyncUncaughtExceptionHandler implements AsyncUncaughtExceptionHandler {

   private static final Logger log = LoggerFactory.getLogger(CustomAsyncUncaughtExceptionHandler.class);

   @Override
   public void handleUncaughtException(Throwable ex, Method method, Object... params) {
      // Passing the exception last with no placeholder makes SLF4J print its stack trace; the
      // call's arguments are not logged.
      log.error("Unexpected error occurred invoking async method: '{}'", method, ex);
   }
}
