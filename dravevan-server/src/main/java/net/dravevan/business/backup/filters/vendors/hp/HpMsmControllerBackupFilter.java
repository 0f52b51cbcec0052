/*
 * Filters HP_MSM_CONTROLLER backups by passing the text through two helpers in turn, each with a
 * count of 5. One helper targets the "# Who:" line and the other the "# When:" line.
 */
package net.dravevan.business.backup.filters.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class HpMsmControllerBackupFilter implements TextBackupFilter {

    /**
     * Case-sensitive. Group 1 needs an @ sign, then a space and two space-separated numbers at the
     * end of the captured value.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile("# Who:\\h++(.+@.+ \\d+ \\d+)");
    private static final TextBackupFilterHelper fh1 = new TextBackupFilterHelper(FILTER_REGEX1);

    /**
     * Group 1 is a timestamp made of two three-letter words, a one- or two-digit day padded by one
     * or two spaces, hh:mm:ss and a four-digit year.
     */
    private static final Pattern FILTER_REGEX2 = Pattern.compile("# When:\\h+([a-zA-Z]{3} [a-zA-Z]{3} {1,2}\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4})");
    private static final TextBackupFilterHelper fh2 = new TextBackupFilterHelper(FILTER_REGEX2);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        return Collections.singleton(DeviceType.HP_MSM_CONTROLLER);
    }

    @Override
    public String filterDynamicContent(final String original) {

        String filtered = original;

        // The second helper receives the first helper's result, not the original text.
        filtered = fh1.filterFromLeadLines(filtered, 5);
        filtered = fh2.filterFromLeadLines(filtered, 5);

        return filtered;
    }
}
