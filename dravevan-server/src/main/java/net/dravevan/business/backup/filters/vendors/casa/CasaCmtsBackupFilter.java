/*
 * Pairs the Casa CMTS device type with a pass-through text backup filter that returns backup text
 * unmodified.
 */
package net.dravevan.business.backup.filters.vendors.casa;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Casa CMTS.
 */
public final class CasaCmtsBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CASA_CMTS);
    }

    @Override
    public String filterDynamicContent(String original) {
        // The argument is returned as it is, and no pattern runs over it.
        return original;
    }
}
