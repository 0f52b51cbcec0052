package net.dravevan.business.backup.filters.vendors.calix;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class CalixE7BackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CALIX_E7);
    }

    @Override
    public String filterDynamicContent(String original) {
        // Pass-through filter: nothing is removed, so backups of this type are kept verbatim.
        return original;
    }
}
