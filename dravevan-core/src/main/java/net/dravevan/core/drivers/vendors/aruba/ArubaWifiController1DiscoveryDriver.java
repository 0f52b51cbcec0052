/*
 * Reuses the shared Wifi controller discovery phases and supplies only the CLI v.1 parts. These
 * are its own logger, the v.1 specification with the v.1 prompts, and a result builder that
 * reports a passing device as an Aruba wireless controller of type 1.
 */
package net.dravevan.core.drivers.vendors.aruba;

import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Discovery driver implementation for Aruba Wifi Controller devices (CLI v.1)
 */

public class ArubaWifiController1DiscoveryDriver extends ArubaWifiControllerDiscoveryDriver {
    
    private static final Logger log = LoggerFactory.getLogger(ArubaWifiController1DiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ArubaWifiController1Specification.getInstance();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ARUBA, DeviceType.ARUBA_WIRELESS_CONTROLLER_1);
    }
}
