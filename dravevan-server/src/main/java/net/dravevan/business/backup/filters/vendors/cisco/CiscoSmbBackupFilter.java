/*
 * Covers both Cisco SMB device type variants with one text backup filter that passes backup text
 * through unaltered.
 */
package net.dravevan.business.backup.filters.vendors.cisco;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Cisco SMB switches.
 */
public final class CiscoSmbBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call returns a new mutable HashSet, so changes a caller makes never reach later
        // calls.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.CISCO_SMB_VAR1);
        compatibleDevices.add(DeviceType.CISCO_SMB_VAR2);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
