/*
 * Declares the LANCOM_ROUTER device type and returns its backup text unchanged, with nothing
 * filtered.
 */
package net.dravevan.business.backup.filters.vendors.lancom;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class LancomRouterBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        return Collections.singleton(DeviceType.LANCOM_ROUTER);
    }

    /**
     * Returns the input as is, so two backups differ here only if their text differs.
     */
    @Override
    public String filterDynamicContent(final String original) {

        //LancomRouter has no dynamic configuration content knows to this moment
        return original;
    }
}
