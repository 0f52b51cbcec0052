package net.dravevan.dto;

/**
 * Outcome of a notification configuration test: success, or failure with its message.
 */
public class NotificationTestResult {
    private final boolean success;
    private final String errorMessage;

    public NotificationTestResult() {
        this.success = true;
        this.errorMessage = null;
    }

    public NotificationTestResult(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
