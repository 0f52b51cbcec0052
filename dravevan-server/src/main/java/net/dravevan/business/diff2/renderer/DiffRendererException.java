package net.dravevan.business.diff2.renderer;

import net.dravevan.DravevanException;

/**
 * Generic exception for all rendering-related issues.<br>
 *
 */
public class DiffRendererException extends DravevanException {

    /**
     * Keeps the cause so the underlying generator failure stays in the stack trace.
     */
    public DiffRendererException(String message, Throwable cause) {
        super(message, cause);
    }
}
