package net.dravevan.core.cli.exceptions;

import java.io.IOException;

/**
 * Thrown when the device answers a command as invalid, unknown or unsupported.
 */
public class UnsupportedCommandException extends IOException {

    /**
     * Device output received before the rejection was detected, including the rejection text.
     */
    private final String outputBefore;

    public UnsupportedCommandException(String message, String outputBefore) {
        super(message);
        this.outputBefore = outputBefore;
    }

    public String getOutputBefore() {
        return outputBefore;
    }
}
