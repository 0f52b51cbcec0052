/*
 * Strips a time stamp from Brocade FOS backup text by passing the text to a helper built on one
 * pattern, with a limit of ten leading lines.
 */
package net.dravevan.business.backup.filters.vendors.brocade;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Brocade FOS.
 */
public final class BrocadeFosBackupFilter implements TextBackupFilter {

    /**
     * Group 1 holds the stamp after "date = ": two three-letter words, one or two spaces, a one-
     * or two-digit day, hh:mm:ss and a four-digit year.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile(
            "(?i)date = ([a-z]{3} [a-z]{3} {1,2}\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4})"
    );

    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.BROCADE_FOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        return fh.filterFromLeadLines(original, 10);
    }
}
