/*
 * Carries an API error whose HTTP status and message the caller chooses, passed unchanged to
 * ApiException.
 */
package net.dravevan.rest.exc;

import org.springframework.http.HttpStatus;

public class BadStateException extends ApiException {

    public BadStateException(HttpStatus httpStatus, String message) {
        super(httpStatus, message);
    }
}
