/*
 * Filter for the DrayTek Vigor device type that strips nothing, so backups from these devices are
 * compared exactly as received.
 */
package net.dravevan.business.backup.filters.vendors.draytek;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class DraytekBackupFilter implements TextBackupFilter {


    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.DRAYTEK_VIGOR);
    }

    @Override
    public String filterDynamicContent(String original) {
        // The input is returned unchanged; a null input is returned as null.
        return original;
    }

}
