package net.dravevan.service;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

/**
 * Checked failure of a service operation; its message is shown to the caller.
 */
public class ServiceException extends DravevanException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }
}
