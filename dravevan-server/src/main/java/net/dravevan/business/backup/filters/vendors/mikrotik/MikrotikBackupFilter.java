/*
 * Cleans a backup in two steps: first a helper built on a timestamp-comment pattern, bounded to
 * the first 5 lines, then removal of every "not ready" comment line anywhere in the text.
 */
package net.dravevan.business.backup.filters.vendors.mikrotik;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class MikrotikBackupFilter implements TextBackupFilter {

    /**
     * The group holds a date of three letters, two digits and four digits separated by slashes,
     * then HH:MM:SS, without the leading "# ".
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("# ([a-zA-Z]{3}\\/\\d{2}\\/\\d{4} \\d{2}:\\d{2}:\\d{2})");
    private static final TextBackupFilterHelper filterHelper = new TextBackupFilterHelper(FILTER_REGEX);

    // comment lines reporting interfaces that are not ready at the time of backup
    private static final Pattern FILTER_REGEX_IFACE_NOT_READY = Pattern.compile("(?m)^# .+ not ready\\n");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.MKT_ROUTEROS);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = filterHelper.filterFromLeadLines(filtered, 5);

        // The pattern ends in \n, so each matched line is removed together with its line break. A
        // last line with no trailing \n, or one ending in \r\n, does not match and stays.
        filtered = FILTER_REGEX_IFACE_NOT_READY.matcher(filtered).replaceAll("");

        return filtered;
    }

}
