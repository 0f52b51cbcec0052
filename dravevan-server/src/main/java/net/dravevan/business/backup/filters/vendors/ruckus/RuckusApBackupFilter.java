/*
 * Declares a text backup filter for two Ruckus device types that leaves backup text unchanged.
 */
package net.dravevan.business.backup.filters.vendors.ruckus;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class RuckusApBackupFilter implements TextBackupFilter{
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable HashSet is built on every call, so a caller may modify the result without
        // affecting later calls.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.RUCKUS_AP);
        compatibleDevices.add(DeviceType.RUCKUS_WIRELESS_BRIDGE);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
