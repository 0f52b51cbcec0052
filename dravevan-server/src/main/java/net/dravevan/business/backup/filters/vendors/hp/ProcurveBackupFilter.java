/*
 * Declares three device types (ARUBA_PROCURVE, HP_PROCURVE and ARUBA_OS_CX) and returns their
 * backup text unchanged.
 */
package net.dravevan.business.backup.filters.vendors.hp;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class ProcurveBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        // A new mutable set is built on every call, so a caller that changes the returned set
        // affects no later call.
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.ARUBA_PROCURVE);
        compatibleDevices.add(DeviceType.HP_PROCURVE);
        compatibleDevices.add(DeviceType.ARUBA_OS_CX);

        return compatibleDevices;
    }

    /**
     * Returns the same string it is given, so no content is stripped for any of the three types.
     */
    @Override
    public String filterDynamicContent(final String original) {

        //HP Procurve has no dynamic configuration content knows to this moment
        return original;
    }
}
