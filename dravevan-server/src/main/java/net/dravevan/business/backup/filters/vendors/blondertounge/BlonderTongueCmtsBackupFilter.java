/*
 * Text backup filter that applies only to the Blonder Tongue CMTS device type and returns backup
 * text unchanged.
 */
package net.dravevan.business.backup.filters.vendors.blondertounge;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.data.shared.DeviceType;

public final class BlonderTongueCmtsBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.BLONDER_CMTS);
    }

    @Override
    public String filterDynamicContent(String original) {
        // Nothing is stripped: the same string comes back, including any dynamic content.
        return original;
    }
}
