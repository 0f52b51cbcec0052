package net.dravevan.system.service;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

/**
 * User may encounter this exception during service initialization.
 */
public class ServiceInitException extends DravevanException {

    /**
     * Create the exception.
     *
     * @param message reason for throwing this exception
     * @param code    associated error code
     */
    public ServiceInitException(String message, ErrorCode code) {
        // For failures described by an error code alone, such as calling init on a running
        // service.
        super(message, code);
    }

    /**
     * Create the exception.
     *
     * @param message reason for throwing this exception
     * @param cause   cause of this exception.
     */
    public ServiceInitException(String message, Throwable cause) {
        // For wrapping an underlying failure while keeping it as the cause.
        super(message, cause);
    }

}
