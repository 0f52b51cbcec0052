/*
 * A batch of devices to discover, with credentials, enable passwords and connector configs shared
 * by the whole batch alongside what each device carries itself.
 */
package software.pritanor.core_api.data.api;

import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import software.pritanor.core_api.data.ConnectorConfigDto;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.UndiscoveredDevice;

@Getter
@Builder
@ToString
public class DiscoveryBatchRequest {

    private final String correlationId;

    @Singular
    private final List<Credential> commonCredentials;

    @Singular
    private final List<EnablePassword> commonEnablePasswords;

    private final List<ConnectorConfigDto> connectors;

    private final List<UndiscoveredDevice> undiscoveredDevices;

    public int getSize() {
        return undiscoveredDevices == null ? 0 : undiscoveredDevices.size();
    }

    /**
     * A batch without a correlation ID or without devices is not worth sending.
     */
    public boolean isValid() {
        // With a correlation ID and three devices this is true; with a null device list getSize
        // gives 0 and it is false.
        return Objects.nonNull(correlationId) && getSize() > 0;
    }
}
