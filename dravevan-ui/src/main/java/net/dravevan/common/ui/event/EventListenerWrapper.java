/*
 * Wraps an EventListener together with the event class resolved from its generic type argument,
 * and forwards only payloads of that class or its subclasses. Equality and hash code depend only
 * on the wrapped listener, so a second wrapper around the same listener matches the stored one.
 */
package net.dravevan.common.ui.event;

import org.springframework.core.GenericTypeResolver;
import org.springframework.util.Assert;
import org.vaadin.spring.events.Event;

/**
 * Wrapper for an implementation of the {@link EventListener} interface for the purpose of recognizing if given implementation has already
 * been wrapped.
 */
class EventListenerWrapper {

    private final EventListener targetListener;
    private final Class<?> eventType;

    EventListenerWrapper(EventListener<? extends BaseEvent> targetListener) {
        this.targetListener = targetListener;
        // Resolution needs a concrete type argument on the listener's class. When none is found,
        // Assert.notNull throws IllegalArgumentException and no wrapper is created.
        this.eventType = GenericTypeResolver.resolveTypeArgument(targetListener.getClass(), EventListener.class);
        Assert.notNull(eventType, "Could not resolve payload type");
    }

    void publish(Event<? extends BaseEvent> event) {
        Class<?> eventType = event.getPayload().getClass();
        // A listener typed to BaseEvent receives every payload; a listener typed to a subclass
        // receives only that subclass and its subtypes.
        if (this.getEventType().isAssignableFrom(eventType)) {
            //noinspection unchecked
            this.targetListener.onEvent(event.getPayload());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EventListenerWrapper)) {
            return false;
        }
        final EventListenerWrapper other = (EventListenerWrapper) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object thisListener = this.targetListener;
        final Object otherListener = other.targetListener;
        //noinspection RedundantIfStatement
        if (thisListener == null ? otherListener != null : !thisListener.equals(otherListener)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof EventListenerWrapper;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object listener = this.targetListener;
        // Gives 59 + listener.hashCode(), or 59 + 43 = 102 when the listener is null.
        result = result * PRIME + (listener == null ? 43 : listener.hashCode());
        return result;
    }

    public Class<?> getEventType() {
        return this.eventType;
    }

}
