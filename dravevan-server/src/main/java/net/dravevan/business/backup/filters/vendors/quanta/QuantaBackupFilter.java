/*
 * Passes each backup through two helpers in turn, one for a system up time comment and one for a
 * current time comment, each bounded to the first 8 lines.
 */
package net.dravevan.business.backup.filters.vendors.quanta;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class QuantaBackupFilter implements TextBackupFilter {

    /**
     * Case-insensitive and not anchored. It accepts "uptime", "up time" or "up-time", and the
     * group takes the rest of the line after any colons and spaces.
     */
    private static final Pattern SYSTEM_UP_TIME_REGEX =
            Pattern.compile("(?i)! ?System up[ -]?time[: ]*+(.+)");
    private static final TextBackupFilterHelper systemUpTimeHelper = new TextBackupFilterHelper(SYSTEM_UP_TIME_REGEX);
    /**
     * The greedy .+ backs up to the last "time" on the line, so in "! Current time: 12:00:00" the
     * group is "12:00:00".
     */
    private static final Pattern CURRENT_TIME_REGEX =
            Pattern.compile("(?i)! ?Current.+time[: ]*+(.+)");
    private static final TextBackupFilterHelper currentTimeHelper = new TextBackupFilterHelper(CURRENT_TIME_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.QUANTA_SWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = systemUpTimeHelper.filterFromLeadLines(filtered, 8);
        // Runs on the output of the up time pass, not on the original text.
        filtered = currentTimeHelper.filterFromLeadLines(filtered, 8);

        return filtered;
    }
}
