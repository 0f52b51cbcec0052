/*
 * Source of events that AsyncEventPublisher drains by calling getEvents on each publishing loop.
 */
package net.dravevan.business.core.event;

import java.util.Collection;

import net.dravevan.unsorted.event.DravevanEvent;

public interface EventProducer {

    Collection<DravevanEvent> getEvents();
}
