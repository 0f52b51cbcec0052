package net.dravevan.unsorted;

import net.dravevan.DravevanException;

/**
 * A schedule representation could not be converted.
 */
public class ConversionException extends DravevanException {

    public ConversionException(String message) {
        super(message);
    }
}
