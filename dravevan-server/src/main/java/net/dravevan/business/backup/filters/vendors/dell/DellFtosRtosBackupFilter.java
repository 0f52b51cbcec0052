/*
 * Removes the timestamp on the config change or update comment line from Dell FTOS, RTOS and
 * Force10 RTOS backups. It does this by passing one case-insensitive pattern to a shared helper
 * that edits the text.
 */
package net.dravevan.business.backup.filters.vendors.dell;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class DellFtosRtosBackupFilter implements TextBackupFilter {

    // matches the timestamp in the "config change/update" comment line
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)!.+config.+(?:change|updated?) ?(.+\\d{2}:\\d{2}:\\d{2} \\d{4}.+)");

    /**
     * The helper is static and shared by all instances, so the pattern is compiled only once.
     */
    private static final TextBackupFilterHelper filterHelper = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call builds a new mutable set holding three device types.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.DELL_FORCE10_RTOS);
        compatibleDevices.add(DeviceType.DELL_FTOS);
        compatibleDevices.add(DeviceType.DELL_RTOS);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        // 10 is the lead-line count given to the helper.
        return filterHelper.filterFromLeadLines(original, 10);
    }
}
