package net.dravevan.common.ui;

import java.io.Serializable;

/**
 * Receives the event of a confirmed action, e.g. a popup's Save.
 *
 * @param <E> event type
 */
@FunctionalInterface
public interface ConfirmListener<E> extends Serializable {

    void onConfirm(E event);
}
