/*
 * Holds a title, text, priority and delivery key that are set once through the Lombok builder and
 * read through generated getters, since no setters exist.
 */
package net.dravevan.business.notifications.client;

import lombok.Builder;
import lombok.Getter;

/**
 * Object representing a pushover message
 */
@Builder
@Getter
public final class PushoverMessage {

    private String title;
    private String message;
    private MessagePriority priority;
    private String deliveryKey;

    /**
     * Package-private, so code outside this package creates instances only through builder().
     */
    PushoverMessage(String title, String message, MessagePriority priority, String deliveryKey) {
        this.title = title;
        this.message = message;
        this.priority = priority;
        this.deliveryKey = deliveryKey;
    }

    public static PushoverMessageBuilder builder() {
        return new PushoverMessageBuilder();
    }

}
