package net.dravevan.core.cli.exceptions;

import java.io.IOException;

/**
 * Thrown when paged output goes on past the paging limit.
 */
public class PagingLimitReachedException extends IOException {

    public PagingLimitReachedException(String message) {
        super(message);
    }
}
