/*
 * Declares one text backup filter for both Zyxel switch device types, which passes backup text
 * through unchanged.
 */
package net.dravevan.business.backup.filters.vendors.zyxel;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Custom backup filter for Zyxel switch devices.
 */
public final class ZyxelSwitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable HashSet is built on every call, so each caller gets its own set and may
        // change it without affecting later calls.
        final Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.ZYXEL_SWITCH);
        compatibleDevices.add(DeviceType.ZYXEL_METRO_SWITCH);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        // Returns the same reference it was given, null included, so nothing is removed from the
        // backup text.
        return original;
    }
}
