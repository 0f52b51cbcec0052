/*
 * Filters configuration text for thirteen device types through the shared helper, which is built
 * from one header pattern and passed a lead-line count of 5.
 */
package net.dravevan.business.backup.filters.vendors.h3c;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class H3cBackupFilter implements TextBackupFilter {

    /**
     * Matches a bang comment that names configuration followed by update or updated. Group 1
     * captures the rest up to a four-two-two digit date and two-digit clock fields, plus an
     * optional +hh:mm offset.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("!.+configuration.+updated? ?(.+\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(?:\\+\\d{2}:\\d{2})?)");
    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A fresh HashSet is built on every call; the thirteen adds list every device type this
        // filter reports as applicable.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType._3COM_29XX);
        compatibleDevices.add(DeviceType._3COM_COMWARE);
        compatibleDevices.add(DeviceType._3COM_SWITCH);
        compatibleDevices.add(DeviceType.H3C_SWITCH);
        compatibleDevices.add(DeviceType.HP_COMWARE_SWITCH);
        compatibleDevices.add(DeviceType.HP_COMWARE_OTHER);
        compatibleDevices.add(DeviceType.HP_V1910);
        compatibleDevices.add(DeviceType.HP_1920);
        compatibleDevices.add(DeviceType.HP_1950);
        compatibleDevices.add(DeviceType.HUAWEI_COMWARE_SWITCH);
        compatibleDevices.add(DeviceType.HUAWEI_COMWARE_OTHER);
        compatibleDevices.add(DeviceType.HUAWEI_VRP);
        compatibleDevices.add(DeviceType.HUAWEI_VRP_SWITCH);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return fh.filterFromLeadLines(original, 5);
    }
}
