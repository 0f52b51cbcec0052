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
public class BackupBatchRequest {

    private final String correlationId;

    @Singular
    private final List<DiscoveredDevice> discoveredDevices;

    public int getSize() {
        return discoveredDevices.size();
    }

    /**
     * A batch without a correlation ID or without devices is not worth sending.
     */
    public boolean isValid() {
        return Objects.nonNull(correlationId) && getSize() > 0;
    }
}
