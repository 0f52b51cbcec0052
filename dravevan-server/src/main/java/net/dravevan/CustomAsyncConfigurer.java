package net.dravevan;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.scheduling.annotation.AsyncConfigurerSupport;

/**
 * Keeps Spring's default executor for @Async methods and logs their uncaught exceptions through
 * {@link CustomAsyncUncaughtExceptionHandler}.
 */
public class CustomAsyncConfigurer extends AsyncConfigurerSupport {

   @Override
   public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
      return new CustomAsyncUncaughtExceptionHandler();
   }
}
