/*
 * Holds the outcome of building a discovery batch request, pairing the request with its summary
 * for the caller.
 */
package net.dravevan.business.core.builder;

import java.util.Objects;

import lombok.Getter;

import net.dravevan.dto.DiscoveryBatchRequestSummary;

import software.pritanor.core_api.data.api.DiscoveryBatchRequest;

public class DiscoveryBatchRequestBuildResult {

    @Getter
    private final DiscoveryBatchRequest request;

    @Getter
    private final DiscoveryBatchRequestSummary summary;

    public boolean hasValidRequest() {
        // A null request counts as invalid, so callers can skip sending without a separate null
        // check.
        return Objects.nonNull(this.request) && this.request.isValid();
    }

    public DiscoveryBatchRequestBuildResult(DiscoveryBatchRequest request, DiscoveryBatchRequestSummary summary) {
        this.request = request;
        this.summary = summary;
    }
}
