/*
 * Blanks the "Configuration last updated at" and "last saved at" timestamps in the first five
 * lines of A10 Thunder text backups.
 */
package net.dravevan.business.backup.filters.vendors.a10;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class A10ThunderBackupFilter implements TextBackupFilter {

    /**
     * The possessive group takes the rest of the line after "at", so only the timestamp is
     * replaced. Case is ignored.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile("(?i)! ?Configuration last updated at (.++)");
    private static final TextBackupFilterHelper fh1 = new TextBackupFilterHelper(FILTER_REGEX1);
    private static final Pattern FILTER_REGEX2 = Pattern.compile("(?i)! ?Configuration last saved at (.++)");
    private static final TextBackupFilterHelper fh2 = new TextBackupFilterHelper(FILTER_REGEX2);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.A10_THUNDER);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = fh1.filterFromLeadLines(filtered, 5);
        // This second pass runs on the first pass's output, which has the same number of lines
        // because the marker contains no newline.
        filtered = fh2.filterFromLeadLines(filtered, 5);

        return filtered;
    }
}
