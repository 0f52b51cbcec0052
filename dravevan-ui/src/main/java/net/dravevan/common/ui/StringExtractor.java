package net.dravevan.common.ui;

/**
 * Reads a string out of an object, e.g. {@code Device::getAddress}.
 */
@FunctionalInterface
public interface StringExtractor<T> {

    String extract(T object);
}
