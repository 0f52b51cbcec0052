/*
 * Exception that a step's run() throws to stop the boot chain, carrying a message, a cause and an
 * error code.
 */
package net.dravevan.system.bootstrap;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

public class StepException extends DravevanException {
    public StepException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause, errorCode);
    }
}
