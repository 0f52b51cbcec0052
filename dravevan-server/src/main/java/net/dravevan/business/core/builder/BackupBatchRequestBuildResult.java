/*
 * Holds the outcome of building a backup batch request: the request, its summary, and the devices
 * left out as undiscovered. hasValidRequest lets callers check that a request exists and reports
 * itself valid before it is sent.
 */
package net.dravevan.business.core.builder;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.schema.Device;

import software.pritanor.core_api.data.api.BackupBatchRequest;

public class BackupBatchRequestBuildResult {

    @Getter
    private final BackupBatchRequest request;

    @Getter
    private final BackupBatchRequestSummary summary;

    @Getter
    private final Collection<Device> undiscoveredDevices;

    public boolean hasValidRequest() {
        return Objects.nonNull(this.request) && this.request.isValid();
    }

    public boolean hasUndiscoveredDevices() {
        // Expects a non-null collection from the constructor; an empty one yields false.
        return this.undiscoveredDevices.size() > 0;
    }

    public BackupBatchRequestBuildResult(BackupBatchRequest request, BackupBatchRequestSummary summary, Collection<Device> undiscoveredDevices) {
        this.request = request;
        this.summary = summary;
        this.undiscoveredDevices = undiscoveredDevices;
    }
}
