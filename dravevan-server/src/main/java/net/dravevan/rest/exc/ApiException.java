package net.dravevan.rest.exc;

import org.springframework.http.HttpStatus;

/**
 * Failure of a REST call, answered with the given HTTP status and message.
 */
public class ApiException extends RuntimeException {

    private final HttpStatus httpStatus;

    public ApiException(HttpStatus httpStatus, String message) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return this.httpStatus;
    }
}
