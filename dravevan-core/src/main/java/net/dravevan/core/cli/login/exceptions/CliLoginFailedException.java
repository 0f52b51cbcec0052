package net.dravevan.core.cli.login.exceptions;

/**
 * Thrown in any circumstance where CLI activity of DRAVEVAN is unable to log-in to the device.
 * <p>
 * This includes an inability to process contents of data received during login, or a timeout during the login
 * process.
 */
public class CliLoginFailedException extends Exception {

    /**
     * Used for login failures given as a message, such as a detection timeout or missing
     * credentials.
     */
    public CliLoginFailedException(String message) {
        super(message);
    }

    public CliLoginFailedException(Throwable cause) {
        super(cause);
    }
}
