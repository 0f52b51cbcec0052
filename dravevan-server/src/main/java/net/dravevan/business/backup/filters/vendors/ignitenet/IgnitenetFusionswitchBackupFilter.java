/*
 * Declares the IGNITENET_FUSIONSWITCH device type and returns its backup text unchanged.
 */
package net.dravevan.business.backup.filters.vendors.ignitenet;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class IgnitenetFusionswitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        return Collections.singleton(DeviceType.IGNITENET_FUSIONSWITCH);
    }

    @Override
    public String filterDynamicContent(final String original) {

        // No content is stripped, so the output is the same string as the input.
        return original;
    }
}
