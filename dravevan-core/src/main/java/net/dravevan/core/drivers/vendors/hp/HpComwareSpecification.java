package net.dravevan.core.drivers.vendors.hp;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareSpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class HpComwareSpecification extends ComwareSpecification {

    private static final DeviceFamilySpecification instance = new HpComwareSpecification().build();

    @Override
    protected Set<DeviceType> getCompatibleDevices() {
        // Covers both types that HpComwareDiscoveryDriver can return.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.HP_COMWARE_OTHER);
        compatibleDevices.add(DeviceType.HP_COMWARE_SWITCH);
        return compatibleDevices;
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
