/*
 * Builds an AddressScanRequest for one scan target from a NetworkScanRequest. It copies the
 * correlation id, the config id and the SSH and Telnet connector configs from the request, and
 * takes connector properties from the request when it has them, or otherwise from the
 * application-wide properties this converter holds.
 */
package net.dravevan.core.api.handler.scan;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import software.pritanor.core_api.data.api.scan.ConnectorProperties;
import software.pritanor.core_api.data.api.scan.NetworkScanRequest;
import software.pritanor.core_api.shared.ConnectorType;

@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@ToString
public final class NetworkScanRequestToAddressScanRequestConverter {

    /**
     * Fallback used when a request has no properties; the Lombok-generated constructor rejects
     * null here, so convert never builds a request with null properties.
     */
    @NonNull
    private final ConnectorProperties appConnectorProperties;

    /**
     * scanTarget is passed through unchanged, so one network request can be converted once per
     * target address; networkScanRequest itself is dereferenced directly and must not be null.
     */
    public AddressScanRequest convert(final NetworkScanRequest networkScanRequest,
                                      final String scanTarget) {
        // request-specific connector properties take precedence over application defaults
        final ConnectorProperties properties = Objects.nonNull(networkScanRequest.getConnectorProperties())
                ? networkScanRequest.getConnectorProperties()
                : appConnectorProperties;

        return AddressScanRequest.builder()
                .correlationId(networkScanRequest.getCorrelationId())
                .configId(networkScanRequest.getConfigId())
                .scanTarget(scanTarget)
                .sshConnectorConfig(networkScanRequest.getConnectorConfig(ConnectorType.SSH))
                .telnetConnectorConfig(networkScanRequest.getConnectorConfig(ConnectorType.TELNET))
                .properties(properties)
                .build();
    }
}
