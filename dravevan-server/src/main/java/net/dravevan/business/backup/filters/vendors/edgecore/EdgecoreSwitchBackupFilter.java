/*
 * Filter for two Edgecore switch device types that performs no filtering and returns each backup
 * exactly as received.
 */
package net.dravevan.business.backup.filters.vendors.edgecore;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class EdgecoreSwitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call returns a new mutable HashSet of two device types, so callers cannot change
        // what later calls return.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.EDGECORE_SWITCH_1);
        compatibleDevices.add(DeviceType.EDGECORE_SWITCH_2);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        // The input is returned unchanged; null stays null.
        return original;
    }
}
