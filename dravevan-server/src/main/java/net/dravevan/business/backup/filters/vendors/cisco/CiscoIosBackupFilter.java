/*
 * Cleans Cisco IOS router and switch backups: a helper gets the text with a five-line lead limit,
 * then a regex cuts every ntp clock-period line.
 */
package net.dravevan.business.backup.filters.vendors.cisco;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Cisco IOS.
 */
public final class CiscoIosBackupFilter implements TextBackupFilter {

    /**
     * The pattern is case-insensitive and needs a "!" line holding "config" and then "change" or
     * "update"; group 1 is the rest of the line, which must contain an hh:mm:ss time.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile(
            "(?i)! ?.+config.+(?:change|update) (.+\\d{2}:\\d{2}:\\d{2}.+)"
    );

    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    /**
     * With "(?m)", "^" matches at each line start; the newline is part of the match, so a final
     * line with no newline stays.
     */
    private static final Pattern FILTER_REGEX_NTP_CLOCK = Pattern.compile("(?m)^ntp clock-period \\d+ ?\\n");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.CISCO_IOS_ROUTER);
        compatibleDevices.add(DeviceType.CISCO_IOS_SWITCH);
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
