/*
 * Binds the Audiocodes MP device type to a text backup filter that returns each backup text
 * unchanged.
 */
package net.dravevan.business.backup.filters.vendors.audiocodes;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Performs the dynamic content filtering for the Audiocodes MP devices
 */
public final class AudiocodesMpBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.AUDIOCODES_MP);
    }

    @Override
    public String filterDynamicContent(String original) {
        // No pattern is applied, so the output is exactly the input text.
        return original;
    }
}
