/*
 * Gates response handling on the batch state of each response and then hands the response to a
 * wrapped handler. The state is found in the execution cache by correlation id; a response with no
 * state is dropped, otherwise the calling thread blocks until the state allows handling and then
 * calls the delegate on that same thread.
 */
package net.dravevan.business.core;

import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.dravevan.business.core.cache.BatchExecutionState;
import net.dravevan.business.core.cache.ExecutionCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.api.CorrelatingResponse;

/**
 * Blocks handling of a response until the {@link BatchExecutionState} of the response allows it, then delegates the handling.
 */
@RequiredArgsConstructor
public class TransactionSynchronizationResponseHandler<T extends CorrelatingResponse> implements ResponseHandler<T> {

    private static final Logger log = LoggerFactory.getLogger(TransactionSynchronizationResponseHandler.class);

    private final ExecutionCache cache;
    /**
     * Exposed so the wrapped handler can be reached, as for ScanResponseHandler whose work runs
     * only after this gate opens.
     */
    @Getter
    private final ResponseHandler<T> delegate;

    @Override
    public void handleResponse(final T response) {
        log.trace("Synchronizing response '{}'", response);
        BatchExecutionState executionState = this.cache.getExecutionState(response.getCorrelationId());
        if (Objects.isNull(executionState)) {
            log.debug("Unable to synchronize response. BatchExecutionState not found in cache! Device probably removed");
            return;
        }

        log.trace("Waiting until response handling is allowed");
        // Blocks the thread that delivered the response, and the delegate is called only after
        // this wait returns.
        executionState.waitUntilResponseHandlingIsAllowed();

        log.trace("Delegating response handling");
        this.delegate.handleResponse(response);
    }
}
