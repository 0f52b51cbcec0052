/*
 * Buffers events for subclasses: they call addEvent as events occur, and a consumer drains the
 * buffer by calling getEvents, which returns everything added since the previous drain.
 */
package net.dravevan.business.core.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.event.DravevanEvent;

@Slf4j
public abstract class AbstractEventProducer implements EventProducer {

    /**
     * Both addEvent and getEvents synchronize on this object, so an event added concurrently can't
     * fall between the copy and the clear.
     */
    private final Object lock = new Object[0];
    private Collection<DravevanEvent> cachedEvents = new LinkedList<>();

    protected void addEvent(final DravevanEvent event) {
        synchronized (lock) {
            log.trace("Adding event {}", event);
            this.cachedEvents.add(event);
        }
    }

    @Override
    public Collection<DravevanEvent> getEvents() {
        final Collection<DravevanEvent> finalEvents;

        synchronized (lock) {
            // copy cached events into new collection to be consistent and avoid concurrency exceptions
            finalEvents = new ArrayList<>(cachedEvents);
            // clear events after copying
            cachedEvents.clear();
        }

        return finalEvents;
    }
}
