/*
 * Serves one device type and returns each backup unchanged, so nothing in backups of this type is
 * filtered.
 */
package net.dravevan.business.backup.filters.vendors.osnos;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class OcnosBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.OCNOS_SWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
