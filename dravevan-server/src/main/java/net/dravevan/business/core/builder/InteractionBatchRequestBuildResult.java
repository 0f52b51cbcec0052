/*
 * Holds the outcome of building an interaction batch request, with the devices that are
 * undiscovered or unmanaged. It is created through the Lombok builder.
 */
package net.dravevan.business.core.builder;

import java.util.Collection;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.schema.Device;

import software.pritanor.core_api.data.api.InteractionBatchRequest;

@Builder
public class InteractionBatchRequestBuildResult {

    @Getter
    private final InteractionBatchRequest request;
    @Getter
    private final Collection<Device> undiscoveredDevices;
    @Getter
    private final Collection<Device> unmanagedDevices;

    public boolean hasValidRequest() {
        return Objects.nonNull(this.request) && this.request.isValid();
    }

    public boolean hasUndiscoveredDevices() {
        // Null and empty collections both yield false, because the builder may leave this field
        // unset.
        return Objects.nonNull(this.undiscoveredDevices) && this.undiscoveredDevices.size() > 0;
    }
}
