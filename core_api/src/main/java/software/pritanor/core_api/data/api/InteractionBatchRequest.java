/*
 * A batch of commands to run on known devices under one config, optionally after switching to
 * enable or configure mode.
 */
package software.pritanor.core_api.data.api;

import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import software.pritanor.core_api.data.DiscoveredDevice;

@Getter
@Builder
@ToString
public class InteractionBatchRequest {

    private final String correlationId;

    private final Long configId;

    /**
     * All commands travel together as a single string.
     */
    private final String commands;

    /**
     * Boxed, so this and the next flag are null when unset.
     */
    private final Boolean requireEnableMode;

    private final Boolean requireConfigureMode;

    @Singular
    private final List<DiscoveredDevice> discoveredDevices;

    /**
     * The empty batch the server builds when nothing can run is not worth sending.
     */
    public boolean isValid() {
        // Safe with no devices added, since @Singular gives an empty list rather than null.
        return Objects.nonNull(correlationId) && !discoveredDevices.isEmpty();
    }
}
