/*
 * Declares the text backup filter shared by three device types; filterDynamicContent returns the
 * configuration text unchanged.
 */
package net.dravevan.business.backup.filters.vendors.fiberstore;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class FiberstoreBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable HashSet is built on every call, so a caller that changes the returned set
        // affects no other caller.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.FIBERSTORE_SWITCH_1);
        compatibleDevices.add(DeviceType.FIBERSTORE_SWITCH_2);
        compatibleDevices.add(DeviceType.FIBERSTORE_SWITCH_3);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
