/*
 * Strips a creation stamp and a terminal line from the head of Ciena SAOS backup text by running
 * two pattern helpers in turn, each limited to ten lines.
 */
package net.dravevan.business.backup.filters.vendors.ciena;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Ciena SAOS.
 */
public final class CienaSaosBackupFilter implements TextBackupFilter {

    /**
     * Group 1 holds two three-letter words, a one- or two-digit day, hh:mm:ss and a four-digit
     * year, after "! created:" and one or more spaces.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile(
            "(?i)! created: +([a-z]{3} [a-z]{3} {1,2}\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4})"
    );

    private static final TextBackupFilterHelper fh1 = new TextBackupFilterHelper(FILTER_REGEX1);

    /**
     * The possessive "++" consumes all spaces after the colon, so group 1 is the rest of the line.
     */
    private static final Pattern FILTER_REGEX2 = Pattern.compile(
            "(?i)! on terminal: ++(.*)"
    );

    private static final TextBackupFilterHelper fh2 = new TextBackupFilterHelper(FILTER_REGEX2);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CIENA_SAOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = fh1.filterFromLeadLines(filtered, 10);
        filtered = fh2.filterFromLeadLines(filtered, 10);

        return filtered;
    }
}
