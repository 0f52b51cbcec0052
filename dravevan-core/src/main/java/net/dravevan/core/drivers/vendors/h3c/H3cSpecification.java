/*
 * Specialises the Comware family specification for H3C by overriding getCompatibleDevices with an
 * immutable single-element set holding H3C_SWITCH. The result is built once at class load and
 * shared through getInstance.
 */
package net.dravevan.core.drivers.vendors.h3c;

import java.util.Collections;
import java.util.Set;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareSpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class H3cSpecification extends ComwareSpecification {

    private final static DeviceFamilySpecification instance = new H3cSpecification().build();

    @Override
    protected Set<DeviceType> getCompatibleDevices() {
        return Collections.singleton(DeviceType.H3C_SWITCH);
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
