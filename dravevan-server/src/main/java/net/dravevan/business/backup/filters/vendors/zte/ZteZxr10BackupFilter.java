/*
 * Declares the text backup filter for the ZTE ZXR10 device type, which passes backup text through
 * unchanged.
 */
package net.dravevan.business.backup.filters.vendors.zte;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Custom backup filter for ZTE ZXR10 devices.
 */
public final class ZteZxr10BackupFilter implements TextBackupFilter {
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Collections.singleton returns an immutable one-element set, so callers cannot add device
        // types to it.
        return Collections.singleton(DeviceType.ZTE_ZXR10);
    }

    @Override
    public String filterDynamicContent(String original) {
        // Returns the same reference it was given, null included, so nothing is removed from the
        // backup text.
        return original;
    }
}
