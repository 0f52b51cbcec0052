/*
 * Three send priorities whose toString yields their number, for example QUIET gives "-1" and HIGH
 * gives "1".
 */
package net.dravevan.business.notifications.client;

/**
 * Message send priority
 */
public enum MessagePriority {
    QUIET(-1), NORMAL(0), HIGH(1);

    private final int priority;

    MessagePriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return String.valueOf(priority);
    }
}
