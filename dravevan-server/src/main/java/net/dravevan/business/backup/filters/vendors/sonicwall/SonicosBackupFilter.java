/*
 * Filters SonicOS backup text with three fixed regex patterns, each wrapped in its own helper and
 * applied with a lead-line count of 10. The helpers run in sequence, each receiving the previous
 * one's output. The patterns and helpers are static, so they are compiled once and shared by every
 * call.
 */
package net.dravevan.business.backup.filters.vendors.sonicwall;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class SonicosBackupFilter implements TextBackupFilter {

    /**
     * The ^ anchors the keyword to a line start, and the lazy group 1 captures only the text
     * inside the quotes: system-time "12:00" yields 12:00.
     */
    private static final Pattern FILTER_REGEX1
            = Pattern.compile("(?m)^(?-m)system-time \"(.+?)\"");
    private static final TextBackupFilterHelper FH1
            = new TextBackupFilterHelper(SonicosBackupFilter.FILTER_REGEX1);
    private static final Pattern FILTER_REGEX2
            = Pattern.compile("(?m)^(?-m)system-uptime \"(.+?)\"");
    private static final TextBackupFilterHelper FH2
            = new TextBackupFilterHelper(SonicosBackupFilter.FILTER_REGEX2);
    private static final Pattern FILTER_REGEX3
            = Pattern.compile("(?m)^(?-m)last-modified-by \"(.+?)\"");
    private static final TextBackupFilterHelper FH3
            = new TextBackupFilterHelper(SonicosBackupFilter.FILTER_REGEX3);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.SONICWALL);
    }

    @Override
    public String filterDynamicContent(String original) {

        String filtered = original;

        // All three calls pass the same limit of 10.
        filtered = FH1.filterFromLeadLines(filtered, 10);
        filtered = FH2.filterFromLeadLines(filtered, 10);
        filtered = FH3.filterFromLeadLines(filtered, 10);

        return filtered;
    }

}
