package net.dravevan.common.ui;

import java.io.Serializable;

/**
 * Receives the event of a declined action, e.g. a popup's Cancel.
 *
 * @param <E> event type
 */
@FunctionalInterface
public interface DeclineListener<E> extends Serializable {

    void onDecline(E event);
}
