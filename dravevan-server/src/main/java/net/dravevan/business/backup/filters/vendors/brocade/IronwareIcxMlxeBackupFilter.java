/*
 * Lets one pass-through text backup filter serve five Brocade device types, FastIron, ICX, MLXe,
 * NetIron and TurboIron, and return their backup text unchanged.
 */
package net.dravevan.business.backup.filters.vendors.brocade;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Brocade FastIron, ICX, MLXe, NetIron and TurboIron.
 */
public final class IronwareIcxMlxeBackupFilter implements TextBackupFilter {
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call builds a new mutable HashSet, so a caller who changes the returned set does
        // not affect any later call.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.BROCADE_FASTIRON);
        compatibleDevices.add(DeviceType.BROCADE_ICX);
        compatibleDevices.add(DeviceType.BROCADE_MLXE);
        compatibleDevices.add(DeviceType.BROCADE_NETIRON);
        compatibleDevices.add(DeviceType.BROCADE_TURBOIRON);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
