/*
 * Set of wrapped listeners that EventListenersAdapter reads on each delivery. Wrappers compare by
 * their listener, so adding the same listener twice stores it once, and removal builds a new
 * wrapper that matches the stored one.
 */
package net.dravevan.common.ui.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Register to store {@link EventListenerWrapper} implementation, making client code unaware of the event-bus functionality.
 */
public class EventListenersRegister {

    private final Set<EventListenerWrapper> eventListenerWrappers = new HashSet<>();

    public <T extends BaseEvent> void addEventListener(EventListener<T> eventListener) {
        this.eventListenerWrappers.add(new EventListenerWrapper(eventListener));
    }

    public <T extends BaseEvent> void removeEventListener(EventListener<T> eventListener) {
        this.eventListenerWrappers.remove(new EventListenerWrapper(eventListener));
    }

    Set<EventListenerWrapper> getEventListeners() {
        // Returns a copy in hash order, so callers can iterate it while the set changes.
        return new HashSet<>(this.eventListenerWrappers);
    }

}
