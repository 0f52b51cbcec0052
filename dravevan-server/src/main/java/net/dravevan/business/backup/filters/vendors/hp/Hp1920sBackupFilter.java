/*
 * Filters backup text for the HP_1920S device type by running it through two pattern helpers in
 * turn, each called with a count of 10. The helpers share no state, and the second one's output is
 * returned.
 */
package net.dravevan.business.backup.filters.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class Hp1920sBackupFilter implements TextBackupFilter {

    /**
     * Case-insensitive. Group 1 captures a quoted value that ends in "sec" or "secs", such as "1
     * days 2 hrs 4 secs", when it follows a "System Up Time" header whose "! " and inner spaces
     * are optional.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile("(?i)! ?System Up ?Time\\h+(\"(?:.{1,6} .{2,6})*?.+?secs?\")");
    private static final TextBackupFilterHelper fh1 = new TextBackupFilterHelper(FILTER_REGEX1);

    /**
     * Group 1 takes the rest of the line after "Time:" and its horizontal spaces on a "Current
     * SNTP Sync" line. Here .+ stops at a line break.
     */
    private static final Pattern FILTER_REGEX2 = Pattern.compile("(?i)! ?Current SNTP Sync.+Time:\\h++(.+)");
    private static final TextBackupFilterHelper fh2 = new TextBackupFilterHelper(FILTER_REGEX2);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        return Collections.singleton(DeviceType.HP_1920S);
    }

    @Override
    public String filterDynamicContent(final String original) {

        String filtered = original;

        // The second helper works on the first helper's result, so it sees text the first has
        // already processed.
        filtered = fh1.filterFromLeadLines(filtered, 10);
        filtered = fh2.filterFromLeadLines(filtered, 10);

        return filtered;
    }
}
