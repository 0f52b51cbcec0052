package software.pritanor.core_api.data.api;

/**
 * A response that belongs to the batch request with the same correlation ID.
 */
public interface CorrelatingResponse {

    String getCorrelationId();
}
