/*
 * Checked base exception for the server that can carry an ErrorCode. Its constructors mirror
 * Exception's message and cause forms, with or without a code.
 */
package net.dravevan;

import net.dravevan.unsorted.ErrorCode;

public class DravevanException extends Exception {

   /**
    * Set only by the three constructors that take an ErrorCode; otherwise null, and getErrorCode
    * returns it as is.
    */
   private ErrorCode errorCode;

   public DravevanException(String message) {
      super(message);
   }

   public DravevanException(Throwable cause) {
      super(cause);
   }

   public DravevanException(String message, Throwable cause) {
      super(message, cause);
   }

   public DravevanException(String message, ErrorCode errorCode) {
      super(message);
      this.errorCode = errorCode;
   }

   public DravevanException(Throwable cause, ErrorCode errorCode) {
      super(cause);
      this.errorCode = errorCode;
   }

   public DravevanException(String message, Throwable cause, ErrorCode errorCode) {
      super(message, cause);
      this.errorCode = errorCode;
   }

   public ErrorCode getErrorCode() {
      return errorCode;
   }
}
