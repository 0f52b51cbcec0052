package net.dravevan.core.service.discovery;

import net.dravevan.core.util.discovery.DeviceDiscoveryRequest;
import net.dravevan.core.util.discovery.DeviceDiscoveryResult;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Defines the ability of a type to discover supported network devices through combinations of
 * discoverers and credentials.
 */
public interface DiscoveryService {

    /**
     * Connector type this service discovers over.
     */
    ConnectorType getType();

    /**
     * Most failures are reported in the result's error log.
     */
    DeviceDiscoveryResult discover(DeviceDiscoveryRequest request);

}
