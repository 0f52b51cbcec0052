/*
 * Reports a missing group as an API error, always with status 500 Internal Server Error and the
 * caller's message.
 */
package net.dravevan.rest.exc;

import org.springframework.http.HttpStatus;

public class GroupNotFoundException extends ApiException {

    public GroupNotFoundException(String message) {
        super(HttpStatus.INTERNAL_SERVER_ERROR, message);
    }
}
