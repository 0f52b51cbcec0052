/*
 * Declares the text backup filter for the HARMONIC_NSG device type alone; its content filter
 * returns the configuration text exactly as received and removes nothing.
 */
package net.dravevan.business.backup.filters.vendors.harmonic;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class HarmonicBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.HARMONIC_NSG);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
