/*
 * Turns IOExceptions from licensing communication into LicensingExceptions with an error code. SSL
 * failures get LICENSING_SSL_FAILURE, and every other case gets LICENSING_UNREACHABLE. SOCKS proxy
 * socket errors get their own message prefix. Each message ends with the deepest cause's text.
 */
package net.dravevan.business.licensing.adapter;

import java.io.IOException;
import java.net.SocketException;
import java.util.Objects;

import javax.net.ssl.SSLException;

import net.dravevan.business.licensing.LicensingException;
import net.dravevan.unsorted.ErrorCode;

public abstract class ExceptionResolver {

  /**
   * The private constructor blocks instantiation, even though the class is abstract.
   */
  private ExceptionResolver() {}

  public static LicensingException resolve(IOException e) {
    if (e instanceof SSLException) {
      return handleSSLException((SSLException) e);
    } else if (e instanceof SocketException) {
      return handleSocketException((SocketException) e);
    } else {
      return handleIOException(e);
    }
  }

  private static LicensingException handleIOException(IOException e) {
    return new LicensingException(
        "Licensing server is unreachable. " + getMessage(findRootCause(e)),
        ErrorCode.LICENSING_UNREACHABLE);
  }

  private static LicensingException handleSocketException(SocketException e) {
    String message = getMessage(findRootCause(e));

    // A root-cause message containing "SOCKS server" is reported as a proxy error. Any other
    // socket error falls back to the generic unreachable message.
    if (message.contains("SOCKS server")) {
      return new LicensingException(
          "Proxy communication error: " + message, ErrorCode.LICENSING_UNREACHABLE);
    } else {
      return handleIOException(e);
    }
  }

  private static LicensingException handleSSLException(SSLException e) {
    return new LicensingException(
        "Unable to establish SSL connection. " + getMessage(findRootCause(e)),
        ErrorCode.LICENSING_SSL_FAILURE);
  }

  private static Throwable findRootCause(Throwable throwable) {
    Objects.requireNonNull(throwable);
    Throwable rootCause = throwable;
    // Stops at a null cause or a self-referencing cause. For example, wrapper → SocketException →
    // null returns the SocketException.
    while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
      rootCause = rootCause.getCause();
    }
    return rootCause;
  }

  private static String getMessage(Throwable ex) {
    // A cause with no message is described by its class name, so the text never reads "null".
    return ex.getMessage() == null ? "Error class " + ex.getClass().getName() : ex.getMessage();
  }
}
