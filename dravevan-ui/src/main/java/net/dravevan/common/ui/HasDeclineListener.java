package net.dravevan.common.ui;

/**
 * A component that reports declines to a {@link DeclineListener}.
 */
public interface HasDeclineListener<E> {

    void addDeclineListener(DeclineListener<E> declineListener);
}
