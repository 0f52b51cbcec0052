/*
 * Cleans Cisco WLC backup text in three chained passes: a header stamp is filtered with lead-line
 * and trail-line limits of five, then whole-backup passes handle the file name and the numbered
 * "!" lines.
 */
package net.dravevan.business.backup.filters.vendors.cisco;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Cisco wireless LAN controller.
 */
public final class CiscoWlcBackupFilter implements TextBackupFilter {

    /**
     * Group 1 is the stamp, with optional angle brackets, found after "# WLC config" and the
     * shortest run of text before it.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile(
            "(?i)# WLC config .+?(<?[a-z]{3} [a-z]{3} {1,2}\\d{1,2} {1,2}\\d{1,2}:\\d{2}:\\d{2} \\d{4}>?)"
    );

    /**
     * Group 1 is the name before ".cfg"; the match needs a trailing "\n", so a final line without
     * one is skipped.
     */
    private static final Pattern FILENAME_REGEX = Pattern.compile(
            "(?i)transfer (?:upload|download) filename (.+?)\\.cfg\n"
    );

    /**
     * Group 1 is the number after a d/d/d field on a "!" line, and the match ends in "/" and
     * digits.
     */
    private static final Pattern CDP_REGEX = Pattern.compile(
            "(?i)!.+? \\d\\/\\d\\/\\d (\\d+) R? ?S? ?I?(?:.+?)?.+?\\/\\d+\n?"
    );

    private static final TextBackupFilterHelper fh1 = new TextBackupFilterHelper(FILTER_REGEX);

    private static final TextBackupFilterHelper fh2 = new TextBackupFilterHelper(FILENAME_REGEX);

    private static final TextBackupFilterHelper fh3 = new TextBackupFilterHelper(CDP_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CISCO_WLC);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = fh1.filterFromLeadLines(filtered, 5);
        filtered = fh1.filterFromTrailLines(filtered, 5);

        filtered = fh2.filterWholeBackup(filtered);

        filtered = fh3.filterWholeBackup(filtered);

        return filtered;
    }
}
