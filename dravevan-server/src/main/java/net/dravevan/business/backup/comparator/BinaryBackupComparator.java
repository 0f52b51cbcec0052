/*
 * Compares two binary backups byte for byte. When asked to ignore dynamic content, it first runs
 * both through a filter registered for the device type. Filters live in one static set shared by
 * every instance.
 */
package net.dravevan.business.backup.comparator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters.binary.BinaryBackupFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;

public final class BinaryBackupComparator {

    private static final Logger log = LoggerFactory.getLogger(BinaryBackupComparator.class);

    private final DeviceType deviceType;

    private final boolean ignoreDynamicContent;

    /**
     * Starts empty. getFilterSet returns this very set, so filters added through it affect every
     * comparator.
     */
    private static final Set<BinaryBackupFilter> FILTER_SET = new HashSet<>();
    static {
        log.debug("Loading binary backup dynamic content filters");
    }

    public static Set<BinaryBackupFilter> getFilterSet() {
        return FILTER_SET;
    }

    /**
     * With no matching filter, or with ignoring disabled, the raw arrays are compared. Two null
     * arrays count as equal, and exactly one null counts as unequal.
     */
    boolean compare(byte[] backup1, byte[] backup2) {
        byte[] firstTmp = backup1;
        byte[] secondTmp = backup2;

        if (this.ignoreDynamicContent) {
            // only the first filter applicable to the device type is used
            for (BinaryBackupFilter filter : FILTER_SET) {
                // HashSet iteration order is unspecified, so when several filters match a device
                // type, which one is used is not fixed.
                if (filter.getApplicableDeviceTypes().contains(this.deviceType)) {
                    // Both backups go through the same filter so that the filtered results are
                    // comparable.
                    firstTmp = filter.filterDynamicContent(backup1);
                    secondTmp = filter.filterDynamicContent(backup2);

                    break;
                }
            }
        }

        return Arrays.equals(firstTmp, secondTmp);
    }

    BinaryBackupComparator(DeviceType deviceType, boolean ignoreDynamicContent) {
        this.deviceType = deviceType;
        this.ignoreDynamicContent = ignoreDynamicContent;
    }

}
