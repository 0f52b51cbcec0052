/*
 * Provides a text backup filter for the SIKLU_ETHERHAUL device type that returns backup text
 * without changes.
 */
package net.dravevan.business.backup.filters.vendors.siklu;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class SikluEtherhaulBackupFilter implements TextBackupFilter{
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Collections.singleton yields an immutable one-element set.
        return Collections.singleton(DeviceType.SIKLU_ETHERHAUL);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
