package software.pritanor.core_api.data.api.scan;

import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import software.pritanor.core_api.data.ConnectorConfigDto;
import software.pritanor.core_api.shared.ConnectorType;

@Getter
@Builder
@ToString
public class NetworkScanRequest {

    private final String correlationId;

    private final Long configId;

    @Singular
    private final Set<String> scanTargets;

    private final List<ConnectorConfigDto> connectorConfigs;

    /**
     * Optional; when absent the core uses its own properties.
     */
    private final ConnectorProperties connectorProperties;

    /**
     * The config of the given connector type, or null when the request has none.
     */
    public ConnectorConfigDto getConnectorConfig(ConnectorType connectorType) {
        return connectorConfigs.stream()
                .filter(config -> config.getConnectorType() == connectorType)
                .findFirst()
                .orElse(null);
    }

    public boolean hasScanTargets() {
        return !scanTargets.isEmpty();
    }
}
