package net.dravevan.core.cli.exceptions;

import java.io.IOException;

/**
 * Thrown when the device answers a command with a permission or authorization refusal.
 */
public class PermissionDeniedException extends IOException {

    /**
     * Device output received before the refusal was detected, including the refusal text.
     */
    private final String outputBefore;

    public PermissionDeniedException(String message, String outputBefore) {
        super(message);
        this.outputBefore = outputBefore;
    }

    public String getOutputBefore() {
        return outputBefore;
    }
}
