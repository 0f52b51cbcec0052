/*
 * Hides the creation timestamp near the top of Adtran NetVanta and TA text backups. Only their
 * first five lines are scanned.
 */
package net.dravevan.business.backup.filters.vendors.adtran;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Filters the dynamic content from the beginning of the Adtran backups.
 */
public final class AdtranAosBackupFilter implements TextBackupFilter {

    /**
     * Because the first .+ is greedy, the group starts as late as the letters, letters, four
     * digits sequence still allows. At least one character must follow the digits.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)created.+([a-z]{3}.+[a-z]{3}.+\\d{4}.+)");
    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.ADTRAN_NETVANTA);
        compatibleDevices.add(DeviceType.ADTRAN_TA);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        // A backup with fewer than five lines is scanned whole.
        return fh.filterFromLeadLines(original, 5);
    }
}
