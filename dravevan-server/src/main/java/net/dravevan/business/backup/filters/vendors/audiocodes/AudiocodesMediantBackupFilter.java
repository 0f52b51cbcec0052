/*
 * Binds the Audiocodes Mediant device type to a text backup filter that passes backup text through
 * untouched.
 */
package net.dravevan.business.backup.filters.vendors.audiocodes;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Performs the dynamic content filtering for the Audiocodes Mediant
 */
public final class AudiocodesMediantBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Collections.singleton yields an immutable one-element set, so callers cannot add to it.
        return Collections.singleton(DeviceType.AUDIOCODES_MEDIANT);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
