/*
 * Project exception that carries the cause of a failed backup zip build.
 */
package net.dravevan.unsorted;

import net.dravevan.DravevanException;

public class ZipException extends DravevanException {

    public ZipException(Throwable cause) {
        super(cause);
    }
}
