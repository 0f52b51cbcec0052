/*
 * Gives the Cisco ASA device type a text backup filter that leaves each backup's text unchanged.
 */
package net.dravevan.business.backup.filters.vendors.cisco;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Cisco ASA.
 */
public final class CiscoAsaBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The singleton set is immutable, so callers must copy it before they add types.
        return Collections.singleton(DeviceType.CISCO_ASA);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
