/*
 * Runs one "Generated"/"Finished" timestamp pattern through the same helper twice: first bounded
 * to the first 15 lines, then, on that result, bounded to the last 5 lines.
 */
package net.dravevan.business.backup.filters.vendors.nokia;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class NokiaTimosBackupFilter implements TextBackupFilter  {

    /**
     * Case-insensitive. The group needs day and month abbreviations, one or two spaces before a
     * one- or two-digit day, HH:MM:SS, a four-digit year and any trailing text such as a zone.
     */
    private static final Pattern FILTER_REGEX =
            Pattern.compile("(?i)# (?:Generated|Finished) ([a-z]{3} [a-z]{3} {1,2}\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4} .+)");
    private static final TextBackupFilterHelper filterHelper = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.NOKIA_TIMOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = filterHelper.filterFromLeadLines(filtered, 15);
        filtered = filterHelper.filterFromTrailLines(filtered, 5);

        return filtered;
    }
}
