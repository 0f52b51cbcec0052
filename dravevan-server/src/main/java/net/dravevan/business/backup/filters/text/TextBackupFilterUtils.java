/*
 * Sends a text backup to the filter registered for its device type. The device-type-to-filter map
 * is built once, at class load, from TextBackupComparator.getFilterSet.
 */
package net.dravevan.business.backup.filters.text;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.dravevan.business.backup.comparator.TextBackupComparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;

public class TextBackupFilterUtils {

    private static final Logger log = LoggerFactory.getLogger(TextBackupFilterUtils.class);
    private static final Map<DeviceType, TextBackupFilter> FILTERS;

    static {
        FILTERS = new HashMap<>();

        for (TextBackupFilter backupFilter : TextBackupComparator.getFilterSet()) {
            Set<DeviceType> applicableDeviceTypes = backupFilter.getApplicableDeviceTypes();
            for (DeviceType deviceType : applicableDeviceTypes) {
                // If two filters claim the same device type, whichever the filter set yields last
                // overwrites the earlier entry.
                FILTERS.put(deviceType, backupFilter);
            }
        }
    }

    /**
     * Performs filtering of a backup.
     *
     * @param deviceType passed to filter appropriate backup filter
     * @param original original backup to be filtered
     * @return filtered backup
     */
    public static String filterDynamicContent(DeviceType deviceType, String original) {
        TextBackupFilter textBackupFilter = FILTERS.get(deviceType);

        if (Objects.nonNull(textBackupFilter)) {
            return textBackupFilter.filterDynamicContent(original);
        }

        // Device types with no mapped filter fall through here and get the original string back
        // unchanged.
        return original;
    }

}
