package net.dravevan.business.backup.filters.vendors.extreme;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class ExtremewareBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.EXTREMEWARE);
    }

    @Override
    public String filterDynamicContent(String original) {
        // Pass-through filter: nothing is removed, so backups of this type are kept verbatim.
        return original;
    }
}
