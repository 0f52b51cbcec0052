/*
 * Hands each backup to a helper built on a "Generated" timestamp pattern, with the helper bounded
 * to the first 10 lines.
 */
package net.dravevan.business.backup.filters.vendors.mellanox;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class MlnxosBackupFilter implements TextBackupFilter {

    /**
     * Case-insensitive. It needs one or more '#', then "Generated ", and the group takes the rest
     * of the line when that text holds an HH:MM:SS time, e.g. "## Generated Mon 12:34:56 UTC"
     * yields "Mon 12:34:56 UTC".
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)#+ Generated (.+\\d{2}:\\d{2}:\\d{2}.*)");
    private static final TextBackupFilterHelper filterHelper = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.MELLANOX_MLNXOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = filterHelper.filterFromLeadLines(filtered, 10);

        return filtered;
    }
}
