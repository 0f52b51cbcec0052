/*
 * Covers two device types with one filter and returns each backup unchanged.
 */
package net.dravevan.business.backup.filters.vendors.netscreen;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class ScreenosBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable set is built on every call, so a caller may alter it without affecting
        // later calls.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.SCREENOS);
        compatibleDevices.add(DeviceType.JUNIPER_NETSCREEN);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }

}
