/*
 * Immutable pair of flags telling whether email and Slack notification sending are configured,
 * both set once through the public constructor.
 */
package net.dravevan.dto;

public class NotificationConfigurationDto {
    private final boolean emailConfigured;
    private final boolean slackConfigured;

    public boolean isEmailConfigured() {
        return this.emailConfigured;
    }

    public boolean isSlackConfigured() {
        return this.slackConfigured;
    }

    public NotificationConfigurationDto(boolean emailConfigured, boolean slackConfigured) {
        this.emailConfigured = emailConfigured;
        this.slackConfigured = slackConfigured;
    }
}
