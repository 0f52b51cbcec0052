/*
 * Filters backup text for two UBNT device types by running two case-insensitive patterns, one for
 * uptime comment lines and one for current-time comment lines, each with a lead-line count of 10.
 * The second helper works on the first one's output.
 */
package net.dravevan.business.backup.filters.vendors.ubnt;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class UbntEdgeswitchBackupFilter implements TextBackupFilter {

    /**
     * The possessive [: ]*+ consumes every colon and space, so group 1 starts at the value:
     * "!System Up-Time: 5 days" gives "5 days".
     */
    private static final Pattern FILTER_REGEX1
            = Pattern.compile("(?i)! ?System up[ -]?time[: ]*+(.+)");
    private static final TextBackupFilterHelper fh1
            = new TextBackupFilterHelper(UbntEdgeswitchBackupFilter.FILTER_REGEX1);
    /**
     * The greedy .+ backtracks to the last occurrence of "time" on the line, so group 1 is
     * whatever follows it.
     */
    private static final Pattern FILTER_REGEX2
            = Pattern.compile("(?i)! ?Current.+time[: ]*+(.+)");
    private static final TextBackupFilterHelper fh2
            = new TextBackupFilterHelper(UbntEdgeswitchBackupFilter.FILTER_REGEX2);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.UBNT_EP);
        compatibleDevices.add(DeviceType.UBNT_ES);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {

        String filtered = original;

        filtered = fh1.filterFromLeadLines(filtered, 10);
        filtered = fh2.filterFromLeadLines(filtered, 10);

        return filtered;
    }

}
