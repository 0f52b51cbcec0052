/*
 * Declares two device types, LENOVO_RACKSWITCH and LENOVO_FLEX_SYSTEM_FABRIC, and returns their
 * backup text unchanged.
 */
package net.dravevan.business.backup.filters.vendors.lenovo;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class LenovoNosBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        // A fresh mutable set is built on each call, so changes made by a caller stay with that
        // caller.
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.LENOVO_RACKSWITCH);
        compatibleDevices.add(DeviceType.LENOVO_FLEX_SYSTEM_FABRIC);

        return compatibleDevices;
    }

    /**
     * No content is stripped for either type, so the output is the same string as the input.
     */
    @Override
    public String filterDynamicContent(final String original) {

        //Lenovo Switch has no dynamic configuration content knows to this moment
        return original;
    }
}
