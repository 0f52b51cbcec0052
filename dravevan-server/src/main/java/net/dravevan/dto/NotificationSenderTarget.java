/*
 * Immutable pairing of a sender type with the recipient a notification is addressed to, created
 * through the Lombok builder.
 */
package net.dravevan.dto;

import lombok.Builder;
import net.dravevan.business.notifications.senders.SenderType;

public class NotificationSenderTarget {
    private SenderType senderType;
    private String recipient;

    @Override
    public String toString() {
        // Labels itself SendTarget rather than the class name in log output.
        return "SendTarget{" + "senderType=" + this.senderType + ", recipient='" + this.recipient + '\'' + '}';
    }

    @Builder
    NotificationSenderTarget(SenderType senderType, String recipient) {
        this.senderType = senderType;
        this.recipient = recipient;
    }

    public SenderType getSenderType() {
        return this.senderType;
    }

    public String getRecipient() {
        return this.recipient;
    }
}
