/*
 * Base exception for property problems, passing message, cause and error code to the parent. The
 * message-only constructor is package-private, so only classes in this package can use it.
 */
package net.dravevan.business.file;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

public class PropertiesException extends DravevanException {

    PropertiesException(String message) {

        super(message);
    }

    public PropertiesException(String message, ErrorCode errorCode) {

        super(message, errorCode);
    }

    public PropertiesException(Exception e, ErrorCode errorCode) {

        super(e, errorCode);
    }

    public PropertiesException(String message, Exception e, ErrorCode errorCode) {

        super(message, e, errorCode);
    }
}
