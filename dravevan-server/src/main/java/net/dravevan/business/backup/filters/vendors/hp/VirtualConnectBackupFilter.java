package net.dravevan.business.backup.filters.vendors.hp;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Applies only to HPE_VIRTUALCONNECT. Every backup of that type is returned exactly as received.
 */
public final class VirtualConnectBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        return Collections.singleton(DeviceType.HPE_VIRTUALCONNECT);
    }

    @Override
    public String filterDynamicContent(final String original) {

        //HP Virtual Connect has no dynamic configuration content knows to this moment
        return original;
    }
}
