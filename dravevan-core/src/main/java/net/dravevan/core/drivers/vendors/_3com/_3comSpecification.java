/*
 * Provides the shared Comware-based specification used by the plain 3Com drivers. The shown code
 * overrides only the compatible types, accepting the two types, _3COM_COMWARE and _3COM_SWITCH,
 * that the discovery driver's result builder can return.
 */
package net.dravevan.core.drivers.vendors._3com;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareSpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class _3comSpecification extends ComwareSpecification {

    private static final DeviceFamilySpecification instance = new _3comSpecification().build();

    @Override
    protected Set<DeviceType> getCompatibleDevices() {
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType._3COM_COMWARE);
        compatibleDevices.add(DeviceType._3COM_SWITCH);
        return compatibleDevices;
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
