package net.dravevan.common.ui;

/**
 * A component that reports confirmations to a {@link ConfirmListener}.
 */
public interface HasConfirmListener<E> {

    void addConfirmListener(ConfirmListener<E> confirmListener);
}
