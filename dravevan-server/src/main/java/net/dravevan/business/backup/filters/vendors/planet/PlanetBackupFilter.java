/*
 * Covers two device types and returns each backup unchanged.
 */
package net.dravevan.business.backup.filters.vendors.planet;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class PlanetBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Built fresh on every call, so a caller may change the returned set without affecting
        // other callers.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.PLANET_SWITCH);
        compatibleDevices.add(DeviceType.PLANET_DSLAM);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }

}
