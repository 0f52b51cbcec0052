/*
 * Groups three Cisco Firepower-related device types under one text backup filter that hands back
 * backup text without any change.
 */
package net.dravevan.business.backup.filters.vendors.cisco;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Cisco FX-OS.
 */
public final class CiscoFxosBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call builds a fresh mutable HashSet, so a caller can change the three entries
        // without affecting later calls.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.CISCO_ASA_FIREPOWER_TD);
        compatibleDevices.add(DeviceType.CISCO_FIREPOWER);
        compatibleDevices.add(DeviceType.CISCO_FIREPOWER_FIRE_OS_TDM);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
