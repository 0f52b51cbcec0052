package net.dravevan.core.cli.exceptions;

/**
 * Thrown by backup drivers that cannot strip sensitive data from their device's configuration.
 */
public class UnsupportedSensitiveDataStrippingException extends Exception {

    public UnsupportedSensitiveDataStrippingException() {
        super("Sensitive data stripping is not supported for this device type");
    }
}
