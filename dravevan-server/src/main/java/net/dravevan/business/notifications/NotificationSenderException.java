package net.dravevan.business.notifications;

import net.dravevan.DravevanException;

/**
 * A notification could not be sent, or the sender is not configured for it.
 */
public class NotificationSenderException extends DravevanException {

    public NotificationSenderException(String message) {
        super(message);
    }

    public NotificationSenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
