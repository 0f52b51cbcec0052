/*
 * Runnable template: run() calls doRun() and routes any Exception it throws to onException instead
 * of letting it escape.
 */
package net.dravevan.core.api.handler;

public abstract class ErrorHandlingExecutor implements Runnable {

  @Override
  public void run() {
    try {
      doRun();
    } catch (Exception e) {
      onException(e);
    }
  }

  protected abstract void doRun() throws Exception;

  protected abstract void onException(Exception exception);
}
