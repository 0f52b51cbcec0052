/*
 * Wraps a cause in a DravevanException subtype; the only constructor takes a cause and no message.
 */
package net.dravevan.business.notifications.client;

import net.dravevan.DravevanException;

/**
 * Exceptions on pushover notification
 */
public class PushoverException extends DravevanException {
    public PushoverException(Throwable cause) {
        super(cause);
    }
}
