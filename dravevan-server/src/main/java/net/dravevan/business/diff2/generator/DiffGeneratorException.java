/*
 * Diff failure type; its package-private constructor limits creation to this package's classes.
 */
package net.dravevan.business.diff2.generator;

import net.dravevan.DravevanException;

public final class DiffGeneratorException extends DravevanException {

    DiffGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
