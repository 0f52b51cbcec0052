/*
 * Extends the Comware specification so one Huawei specification covers four device types, two VRP
 * and two Comware. All three Huawei drivers use the same instance from getInstance.
 */
package net.dravevan.core.drivers.vendors.huawei;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareSpecification;

import software.pritanor.core_api.shared.DeviceType;

/*
 * The specification covers Huawei devices based on VRP or COMWARE.
 */
final public class HuaweiH3cVrpSpecification extends ComwareSpecification {

    /**
     * Built once during class initialisation through the build method inherited from
     * ComwareSpecification.
     */
    private static final DeviceFamilySpecification instance = new HuaweiH3cVrpSpecification().build();

    @Override
    public Set<DeviceType> getCompatibleDevices() {
        // A new set is built on each call, and no fields are read. The override therefore works
        // even while the static instance is still being constructed.
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.HUAWEI_VRP);
        compatibleDevices.add(DeviceType.HUAWEI_VRP_SWITCH);
        compatibleDevices.add(DeviceType.HUAWEI_COMWARE_OTHER);
        compatibleDevices.add(DeviceType.HUAWEI_COMWARE_SWITCH);

        return compatibleDevices;
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
