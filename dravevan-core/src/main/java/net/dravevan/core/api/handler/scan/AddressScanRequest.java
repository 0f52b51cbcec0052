/*
 * Immutable, builder-built description of one address to scan: the target, its job identifiers,
 * the timeouts in ConnectorProperties, and optional SSH and Telnet connector settings.
 */
package net.dravevan.core.api.handler.scan;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import software.pritanor.core_api.data.ConnectorConfigDto;
import software.pritanor.core_api.data.api.scan.ConnectorProperties;

@Getter
@ToString
@Builder
public class AddressScanRequest {

    @NonNull
    private final ConnectorProperties properties;

    @NonNull
    private final String correlationId;
    @NonNull
    private final Long configId;
    @NonNull
    private final String scanTarget;

    /**
     * Either config may be null; AddressScanner then skips that protocol and reports its
     * availability as null rather than false.
     */
    private final ConnectorConfigDto sshConnectorConfig;
    private final ConnectorConfigDto telnetConnectorConfig;
}
