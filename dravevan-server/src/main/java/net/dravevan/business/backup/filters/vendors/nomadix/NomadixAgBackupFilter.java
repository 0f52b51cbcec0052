/*
 * Hands each backup to a helper built on a flash-write comment pattern, with the helper bounded to
 * the first 5 lines.
 */
package net.dravevan.business.backup.filters.vendors.nomadix;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class NomadixAgBackupFilter implements TextBackupFilter {

    /**
     * The group is a day, a month, one or two spaces, a one- or two-digit day, any 5 to 8
     * characters for the time (so "12:34" or "12:34:56" both fit) and a four-digit year.
     */
    private static final Pattern FILTER_REGEX =
            Pattern.compile("#.+flash.+written (.{3} .{3} {1,2}\\d{1,2} .{5,8} \\d{4})");
    private static final TextBackupFilterHelper filterHelper = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.NOMADIX_AG);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = filterHelper.filterFromLeadLines(filtered, 5);

        return filtered;
    }

}
