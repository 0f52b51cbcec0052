/*
 * Describes one notification sender: its type, whether it is configured and whether it supports a
 * recipient, all fixed by the constructor. The recipient and the name of the recipient attribute
 * are filled in later through setters and stay null until then.
 */
package net.dravevan.dto;

import net.dravevan.business.notifications.senders.SenderType;

public class NotificationSenderStatus {
    private final SenderType senderType;
    private final boolean configured;
    private final boolean supportRecipient;
    /**
     * Unlike the three final fields above, this field and the next are mutable and are set after
     * construction.
     */
    private String recipient;
    private String recipientAttributeName;

    @Override
    public String toString() {
        // Prints the sender type through getName() rather than its own toString; unset recipient
        // fields appear as 'null'.
        return "NotificationSenderStatus{" + "senderType='" + this.senderType.getName() + '\'' + ", configured=" + this.configured + ", supportRecipient=" + this.supportRecipient + ", recipient='" + this.recipient + '\'' + ", recipientAttributeName='" + this.recipientAttributeName + '\'' + '}';
    }

    public SenderType getSenderType() {
        return this.senderType;
    }

    public boolean isConfigured() {
        return this.configured;
    }

    public boolean isSupportRecipient() {
        return this.supportRecipient;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public String getRecipientAttributeName() {
        return this.recipientAttributeName;
    }

    public NotificationSenderStatus(SenderType senderType, boolean configured, boolean supportRecipient) {
        this.senderType = senderType;
        this.configured = configured;
        this.supportRecipient = supportRecipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setRecipientAttributeName(String recipientAttributeName) {
        this.recipientAttributeName = recipientAttributeName;
    }
}
