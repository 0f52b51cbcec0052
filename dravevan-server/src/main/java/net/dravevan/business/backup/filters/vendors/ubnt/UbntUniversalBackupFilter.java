/*
 * Groups five UBNT device types under one text backup filter that makes no changes to backup
 * content.
 */
package net.dravevan.business.backup.filters.vendors.ubnt;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class UbntUniversalBackupFilter implements TextBackupFilter {
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call builds a fresh mutable HashSet, so a caller can change its five entries
        // without affecting other calls.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.UBNT_AIRFIBER);
        compatibleDevices.add(DeviceType.UBNT_AIRMAX);
        compatibleDevices.add(DeviceType.UBNT_TOUGHSWITCH);
        compatibleDevices.add(DeviceType.UBNT_UNIFI_AP);
        compatibleDevices.add(DeviceType.UBNT_UNIFI_SWITCH);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
