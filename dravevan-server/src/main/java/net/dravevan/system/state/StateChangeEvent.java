package net.dravevan.system.state;

/**
 * Marks a {@link net.dravevan.unsorted.event.DravevanEvent} that StateManager queues and delegates
 * to all states.
 */
public interface StateChangeEvent {
}
