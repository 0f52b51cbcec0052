/*
 * Filter for three Dell PowerConnect device types that strips nothing from their backups.
 */
package net.dravevan.business.backup.filters.vendors.dell;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class DellPowerconnectBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call returns a new mutable HashSet, so a caller's changes never affect later calls.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.DELL_POWERCONNECT_VAR1);
        compatibleDevices.add(DeviceType.DELL_POWERCONNECT_VAR2);
        compatibleDevices.add(DeviceType.DELL_POWERCONNECT_VAR3);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        // The input is returned unchanged; null stays null.
        return original;
    }
}
