/*
 * Attaches the Cambium ePMP device type to a text backup filter that makes no change to backup
 * text.
 */
package net.dravevan.business.backup.filters.vendors.cambium;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Cambium ePMP.
 */
public final class CambiumEpmpBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Callers receive an immutable one-element set.
        return Collections.singleton(DeviceType.CAMBIUM_EPMP);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
