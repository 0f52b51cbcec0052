/*
 * Removes a creation stamp near the top and a checksum near the bottom of Calix Occamos backup
 * text by chaining a lead-line helper into a trail-line helper, each built on its own pattern.
 */
package net.dravevan.business.backup.filters.vendors.calix;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Calix Occamos OS.
 */
public final class CalixOccamosBackupFilter implements TextBackupFilter {

    /**
     * Matches "!Created" or "! created" (only the case of the C varies) and captures a dd/dd/dd
     * hh:mm:ss stamp; fractional seconds are optional.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile(
            "! ?[Cc]reated (\\d{2}\\/\\d{2}\\/\\d{2} \\d{2}:\\d{2}:\\d{2}(?:\\.\\d+)?)"
    );

    private static final TextBackupFilterHelper fh1 = new TextBackupFilterHelper(FILTER_REGEX1);

    /**
     * The pattern is case-insensitive, so group 1 takes letters and digits of either case after
     * "md5-checksum".
     */
    private static final Pattern FILTER_REGEX2 = Pattern.compile(
            "(?i)! ?md5-checksum ([a-z\\d]+)"
    );

    private static final TextBackupFilterHelper fh2 = new TextBackupFilterHelper(FILTER_REGEX2);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CALIX_OCCAMOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        //creation timestamp in the leading lines
        filtered = fh1.filterFromLeadLines(filtered, 5);

        //md5 checksum in the trailing lines
        filtered = fh2.filterFromTrailLines(filtered, 3);

        return filtered;
    }
}
