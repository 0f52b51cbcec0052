/*
 * Removes the system date and system time values from Exalt ExtendAir backups. Two patterns, each
 * with its own static helper, are applied one after the other across the whole backup text.
 */
package net.dravevan.business.backup.filters.vendors.exalt;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class ExaltExtendairBackupFilter implements TextBackupFilter {

    /**
     * Group 1 captures a date written as two digits, slash, two digits, slash, four digits after
     * "System date:", with horizontal whitespace allowed on either side of the label.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile("\\h*System date:\\h*(\\d{2}\\/\\d{2}\\/\\d{4})");
    /**
     * Group 1 captures a time in hh:mm:ss form after "System time:".
     */
    private static final Pattern FILTER_REGEX2 = Pattern.compile("\\h*System time:\\h*(\\d{2}:\\d{2}:\\d{2})");

    private static final TextBackupFilterHelper filterHelper1 = new TextBackupFilterHelper(FILTER_REGEX1);
    private static final TextBackupFilterHelper filterHelper2 = new TextBackupFilterHelper(FILTER_REGEX2);


    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.EXALT_EXTENDAIR);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        // The helpers are chained: the second one works on the output of the first, so the edits
        // made by both end up in the result.
        filtered = filterHelper1.filterWholeBackup(filtered);
        filtered = filterHelper2.filterWholeBackup(filtered);

        return filtered;
    }
}
