/*
 * Supplies the singleton SmartOS-style specification for Ruckus Unleashed. It is built once at
 * class load through the inherited build, which takes the one-element set holding only the
 * Unleashed type.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import java.util.Collections;
import java.util.Set;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class RuckusUnleashedSpecification extends RuckusSmartosSpecification {
    private static final DeviceFamilySpecification instance = new RuckusUnleashedSpecification().build();

    @Override
    protected Set<DeviceType> getCompatibleDevices() {
        return Collections.singleton(DeviceType.RUCKUS_UNLEASHED);
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
