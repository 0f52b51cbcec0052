/*
 * Filter for the D-Link xStack and managed switch device types that leaves backup text exactly as
 * received.
 */
package net.dravevan.business.backup.filters.vendors.dlink;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class DlinkSwitchBackupFilter implements TextBackupFilter {


    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call returns a new mutable set of two device types, so callers cannot change what
        // later calls return.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.DLINK_XSTACK_SWITCH);
        compatibleDevices.add(DeviceType.DLINK_MANAGED_SWITCH);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        // The input is returned unchanged; null stays null.
        return original;
    }
}
