/*
 * Hands each backup straight to a helper built on a timestamp pattern set between '#' marks, with
 * the helper bounded to the first 10 lines.
 */
package net.dravevan.business.backup.filters.vendors.patton;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class PattonSmartnodeBackupFilter implements TextBackupFilter {

    /**
     * The group takes a dddd-dd-dd date, any text, and a time with one- or two-digit fields. It
     * also takes the reluctant spaces before the closing '#', so at least one space stays in the
     * group; with two spaces before '#', the second space falls outside it.
     */
    private static final Pattern FILTER_REGEX =
            Pattern.compile("# (\\d{4}-\\d{2}-\\d{2}.+\\d{1,2}:\\d{1,2}:\\d{1,2} +?) ?#");
    private static final TextBackupFilterHelper filterHelper = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.PATTON_SMARTNODE);
    }

    @Override
    public String filterDynamicContent(String original) {
        return filterHelper.filterFromLeadLines(original, 10);
    }
}
