package net.dravevan.business.sync;

import net.dravevan.DravevanException;

/**
 * SyncException is a DravevanException covering any sort of exception type related to the synchronization process.
 */
public class SyncException extends DravevanException {
    /**
     * Package-private, so only code in the sync package can raise it.
     */
    SyncException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
