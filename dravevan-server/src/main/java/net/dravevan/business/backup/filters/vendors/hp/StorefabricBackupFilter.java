/*
 * Filters HPE_STOREFABRIC backups with one helper built on a "Generated" header pattern, passing
 * it a count of 10.
 */
package net.dravevan.business.backup.filters.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class StorefabricBackupFilter implements TextBackupFilter {

    /**
     * Case-insensitive. Group 1 runs from after "Generated " to the end of a line that begins with
     * one or more # signs. It must contain three slash-separated digit runs of 2 to 4, then 2,
     * then 2 digits.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)#+ Generated (.+\\d{2,4}\\/\\d{2}\\/\\d{2}.*)");
    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        return Collections.singleton(DeviceType.HPE_STOREFABRIC);
    }

    @Override
    public String filterDynamicContent(final String original) {

        String filtered = original;

        // Only the count is chosen here, and the helper's pattern decides what matches.
        filtered = fh.filterFromLeadLines(filtered, 10);

        return filtered;
    }
}
