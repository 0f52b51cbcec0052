/*
 * Signals failed API authentication, always answered with HTTP 401 Unauthorized and a fixed
 * message.
 */
package net.dravevan.rest.exc;

import org.springframework.http.HttpStatus;

public class AuthFailedException extends ApiException {

    public AuthFailedException() {
        super(HttpStatus.UNAUTHORIZED, "Authentication failed");
    }
}
