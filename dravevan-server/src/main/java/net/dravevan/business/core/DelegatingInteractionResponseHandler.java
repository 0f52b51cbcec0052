/*
 * Serializes interaction responses by calling the wrapped handler while holding this object's
 * monitor. Concurrent calls on the same instance therefore reach the delegate one at a time.
 */
package net.dravevan.business.core;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.api.InteractionResponse;

@RequiredArgsConstructor
public class DelegatingInteractionResponseHandler implements ResponseHandler<InteractionResponse> {

    private static final Logger log = LoggerFactory.getLogger(DelegatingInteractionResponseHandler.class);

    private final ResponseHandler<InteractionResponse> delegate;

    @Override
    public void handleResponse(InteractionResponse response) {
        log.debug("Synchronizing interact response handling");

        // Locking on this instance blocks other threads that call handleResponse on the same
        // wrapper until the delegate returns.
        synchronized (this) {
            delegate.handleResponse(response);
        }

        log.debug("Synchronizing interact response handling");
    }
}
