package net.dravevan.core.util.discovery;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.core.api.CustomAppendable;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.PortDto;

/**
 * Input for discovering one device over one connector.
 */
@Getter
@Builder
public class DeviceDiscoveryRequest {

    private final String address;
    private final List<Credential> credentials;
    private final List<EnablePassword> enablePasswords;
    private final List<PortDto> ports;
    private final CustomAppendable appendable;

    /**
     * True when another connector already identified the device, so only the port and the
     * credentials are looked for.
     */
    private final boolean interactiveAnalysisComplete;
}
