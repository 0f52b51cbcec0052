package net.dravevan.business.database;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

/**
 * A failed database operation; the error code, when present, says what went wrong.
 */
public class DatabaseException extends DravevanException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }

    public DatabaseException(Throwable cause, ErrorCode errorCode) {
        super(cause, errorCode);
    }
}
