package net.dravevan.common.ui.event;

/**
 * Listener for application events of the given type.
 *
 * @param <T> implementation of the {@link BaseEvent} class
 */
public interface EventListener<T extends BaseEvent> {

    /**
     * When delivered through EventListenersAdapter, this runs inside UI#access while the session
     * is locked.
     */
    void onEvent(T event);

}
