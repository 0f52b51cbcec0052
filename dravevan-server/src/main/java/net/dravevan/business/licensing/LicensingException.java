package net.dravevan.business.licensing;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

/** An exception holding an error code. */
public class LicensingException extends DravevanException {

  /**
   * An exception holding an error code
   *
   * @param message the exception message
   * @param errorCode the error code associated with the exception
   */
  public LicensingException(String message, ErrorCode errorCode) {
    // The error code lets callers tell unreachable servers from SSL failures without parsing the
    // message.
    super(message, errorCode);
  }
}
