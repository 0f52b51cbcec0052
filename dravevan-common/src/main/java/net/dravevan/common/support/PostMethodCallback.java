package net.dravevan.common.support;

/**
 * Called with the result once a method has done its work.
 */
@FunctionalInterface
public interface PostMethodCallback<T> {

    void execute(T result);
}
