/*
 * Registers a text backup filter for two Ruckus device types whose filtering step returns its
 * input untouched.
 */
package net.dravevan.business.backup.filters.vendors.ruckus;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class RuckusSmartosBackupFilter implements TextBackupFilter {
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.RUCKUS_ZONEDIRECTOR);
        compatibleDevices.add(DeviceType.RUCKUS_UNLEASHED);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        // No dynamic content is stripped: the same String reference comes back, and a null input
        // is returned as null.
        return original;
    }
}
