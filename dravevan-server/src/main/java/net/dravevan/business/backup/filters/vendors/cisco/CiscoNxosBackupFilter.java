/*
 * Cleans Cisco MDS, Nexus and NX-OS backups: a helper gets the text with a five-line lead limit to
 * remove a time stamp, then a regex removes every ntp clock-period line.
 */
package net.dravevan.business.backup.filters.vendors.cisco;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Cisco NX-OS.
 */
public final class CiscoNxosBackupFilter implements TextBackupFilter {

    /**
     * Group 1 follows "!time: " or "! time: " in any case, and one or two spaces may come before
     * both the day and the hour.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile(
            "(?i)! ?time: ([a-z]{3} [a-z]{3} {1,2}\\d{1,2} {1,2}\\d{1,2}:\\d{2}:\\d{2} \\d{4})"
    );

    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    /**
     * Removes each ntp clock-period line together with its newline; the "(?m)" flag makes "^"
     * match at every line start.
     */
    private static final Pattern FILTER_REGEX_NTP_CLOCK = Pattern.compile("(?m)^ntp clock-period \\d+ ?\\n");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.CISCO_MDS);
        compatibleDevices.add(DeviceType.CISCO_NEXUS);
        compatibleDevices.add(DeviceType.CISCO_NXOS);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = fh.filterFromLeadLines(filtered, 5);

        // remove all "ntp clock-period" lines
        filtered = FILTER_REGEX_NTP_CLOCK.matcher(filtered).replaceAll("");

        return filtered;
    }
}
