/*
 * Hands each backup to a helper built on a "! time" comment pattern, with the helper bounded to
 * the first 5 lines.
 */
package net.dravevan.business.backup.filters.vendors.metamako;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class MetamakoBackupFilter implements TextBackupFilter {

    /**
     * Multiline, so ^ matches at each line start. The possessive [: ]*+ keeps colons and spaces
     * out of the group, which needs at least one character on each side of HH:MM:SS, e.g. "! time:
     * Mon 12:34:56 UTC" yields "Mon 12:34:56 UTC".
     */
    private static final Pattern FILTER_REGEX =
            Pattern.compile("(?im)^! ?time[: ]*+(.+\\d{2}:\\d{2}:\\d{2}.+)");
    private static final TextBackupFilterHelper filterHelper = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.METAMAKO);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = filterHelper.filterFromLeadLines(filtered, 5);

        return filtered;
    }

}
