/*
 * Fills the hooks that EdgecoreSwitchP1DiscoveryDriver leaves open: this class's logger, the
 * EdgecoreSwitch2Specification instance, and EDGECORE_SWITCH_2, which the inherited result builder
 * reports as the discovered type.
 */
package net.dravevan.core.drivers.vendors.edgecore;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;

@Slf4j
public final class EdgecoreSwitch2P1DiscoveryDriver extends EdgecoreSwitchP1DiscoveryDriver {

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return EdgecoreSwitch2Specification.getInstance();
    }

    @Override
    DeviceType getChildType() {
        return DeviceType.EDGECORE_SWITCH_2;
    }
}
