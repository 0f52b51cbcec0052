/*
 * Service-layer error carrying only a message, passed straight to ServiceException.
 */
package net.dravevan.service;

public class NotFoundException extends ServiceException {

    public NotFoundException(String message) {
        super(message);
    }
}
