/*
 * Carries the body of an error reply: the creation time in epoch milliseconds, the numeric HTTP
 * status, its reason phrase and a message supplied by the caller.
 */
package net.dravevan.rest.data.api;

import java.time.Instant;

import lombok.NonNull;

import org.springframework.http.HttpStatus;

public class ApiError {
    private final long timestamp;
    @NonNull
    private final int code;
    @NonNull
    private final String error;
    @NonNull
    private final String message;

    /**
     * Derives code and error from one HttpStatus; for example, HttpStatus.NOT_FOUND gives 404 and
     * "Not Found". The timestamp is taken at construction.
     */
    public ApiError(HttpStatus httpStatus, String message) {
        this.timestamp = Instant.now().toEpochMilli();
        this.code = httpStatus.value();
        this.error = httpStatus.getReasonPhrase();
        this.message = message;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @NonNull
    public int getCode() {
        return this.code;
    }

    @NonNull
    public String getError() {
        return this.error;
    }

    @NonNull
    public String getMessage() {
        return this.message;
    }
}
