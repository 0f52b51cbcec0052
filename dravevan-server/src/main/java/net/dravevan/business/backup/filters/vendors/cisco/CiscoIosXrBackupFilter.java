/*
 * Drops a config-change stamp from Cisco IOS XR backups by handing the text, with a five-line lead
 * limit, to a helper built on one pattern.
 */
package net.dravevan.business.backup.filters.vendors.cisco;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter implementation for the Cisco IOS XR.
 */
public final class CiscoIosXrBackupFilter implements TextBackupFilter {

    /**
     * This differs from the IOS pattern in that the line opens with one or two "!" and a required
     * space before the rest.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile(
            "(?i)!!? .+config.+(?:change|update) (.+\\d{2}:\\d{2}:\\d{2}.+)"
    );

    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CISCO_IOS_XR);
    }

    @Override
    public String filterDynamicContent(String original) {
        return fh.filterFromLeadLines(original, 5);
    }
}
