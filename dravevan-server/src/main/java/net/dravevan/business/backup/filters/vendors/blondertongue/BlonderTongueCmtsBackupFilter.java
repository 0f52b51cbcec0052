/*
 * Maps the Blonder CMTS device type to a text filter whose content step is a plain pass-through.
 */
package net.dravevan.business.backup.filters.vendors.blondertongue;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Blonder Tongue CMTS.
 */
public final class BlonderTongueCmtsBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The returned singleton set is immutable and holds exactly this one type.
        return Collections.singleton(DeviceType.BLONDER_CMTS);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
