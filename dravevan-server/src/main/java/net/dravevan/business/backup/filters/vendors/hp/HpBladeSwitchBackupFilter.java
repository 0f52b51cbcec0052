/*
 * Filters HP_BLADE_SWITCH backups by handing the text and a count of 5 to one helper built on a
 * single timestamp pattern.
 */
package net.dravevan.business.backup.filters.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class HpBladeSwitchBackupFilter implements TextBackupFilter {

    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)\\/\\* Configuration.+taken ?(.+\\d{1,2}:\\d{2}:\\d{2} [a-z]{3} [a-z]{3} {1,2}\\d{1,2}, \\d{4})");
    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        return Collections.singleton(DeviceType.HP_BLADE_SWITCH);
    }

    @Override
    public String filterDynamicContent(final String original) {

        return fh.filterFromLeadLines(original, 5);
    }
}
