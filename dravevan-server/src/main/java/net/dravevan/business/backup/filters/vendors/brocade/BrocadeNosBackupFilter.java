/*
 * Registers the Brocade NOS device type with a text backup filter that leaves the backup text as
 * it is.
 */
package net.dravevan.business.backup.filters.vendors.brocade;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Brocade NOS.
 */
public final class BrocadeNosBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Callers cannot modify the singleton set.
        return Collections.singleton(DeviceType.BROCADE_NOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
