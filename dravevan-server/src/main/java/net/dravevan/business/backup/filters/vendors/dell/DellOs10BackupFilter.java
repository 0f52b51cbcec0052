/*
 * Removes the timestamp on the config change or update comment line from Dell OS10 backups. It
 * does this by passing a case-insensitive pattern to a static helper.
 */
package net.dravevan.business.backup.filters.vendors.dell;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class DellOs10BackupFilter implements TextBackupFilter {

    // matches the timestamp in the "config change/update" comment line
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)!.+config.+(?:change|update) ?(.+\\d{2}:\\d{2}:\\d{2} \\d{4})");

    private static final TextBackupFilterHelper filterHelper = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.DELL_OS10);
    }

    @Override
    public String filterDynamicContent(String original) {
        // The lead-line count given here is 5, half the FTOS value.
        return filterHelper.filterFromLeadLines(original, 5);
    }
}
