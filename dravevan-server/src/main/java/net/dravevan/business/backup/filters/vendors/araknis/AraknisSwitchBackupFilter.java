/*
 * Replaces the system uptime value near the top of Araknis switch backups. Only the first ten
 * lines are examined, and later lines are left untouched.
 */
package net.dravevan.business.backup.filters.vendors.araknis;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class AraknisSwitchBackupFilter implements TextBackupFilter {

    /**
     * The group starts after the colon or spaces and must contain the day, hour, min and sec units
     * in that order, singular or plural.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)! system up ?time[: ]*+(.+days?.+hours?.+mins?.+secs?)");
    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.ARAKNIS_SWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = fh.filterFromLeadLines(filtered, 10);

        return filtered;
    }
}
