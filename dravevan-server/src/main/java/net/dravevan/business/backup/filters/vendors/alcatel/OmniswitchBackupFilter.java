/*
 * Accepts the Alcatel OmniSwitch device type as a text filter but does no filtering.
 * filterDynamicContent returns the backup exactly as it was passed in.
 */
package net.dravevan.business.backup.filters.vendors.alcatel;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class OmniswitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.ALCATEL_OMNISWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
