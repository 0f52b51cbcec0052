/*
 * Lists the notification channels (email, Slack, Pushover), each with a display name returned by
 * getName.
 */
package net.dravevan.business.notifications.senders;

public enum SenderType {
    EMAIL("Email"),
    SLACK("Slack"),
    PUSHOVER("Pushover");

    private final String name;

    SenderType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
