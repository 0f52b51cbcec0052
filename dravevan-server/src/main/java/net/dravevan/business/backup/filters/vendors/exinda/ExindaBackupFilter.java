/*
 * Removes the "Date :" timestamp from Exinda backups by passing a single case-insensitive pattern
 * to a static helper with a lead-line count of 20.
 */
package net.dravevan.business.backup.filters.vendors.exinda;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class ExindaBackupFilter implements TextBackupFilter {


    /**
     * Group 1 takes three slash-separated digit runs, then a space and three colon-separated digit
     * runs. The lazy quantifiers still stretch to the next slash, so runs of any length match.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile("(?i)Date : (\\d+?\\/\\d+?\\/\\d+ \\d+:\\d+:\\d+)");

    private static final TextBackupFilterHelper filterHelper1 = new TextBackupFilterHelper(FILTER_REGEX1);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.EXINDA);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;
        // 20 is the largest lead-line count used by these filters.
        filtered = filterHelper1.filterFromLeadLines(filtered, 20);
        return filtered;
    }
}
