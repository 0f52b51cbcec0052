/*
 * Filters ZHONE_MXK backup text with one pattern applied through the helper's filterWholeBackup
 * call instead of a lead-line count.
 */
package net.dravevan.business.backup.filters.vendors.zhone;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class ZhoneMxkBackupFilter implements TextBackupFilter {

    /**
     * Matches set lines for olt/ont rx or tx power and olt/olu/ont/onu distance; group 1 takes 1
     * to 50 characters up to the line end, so set ont-rx-pwr = -21.5 gives -21.5, while a longer
     * value does not match.
     */
    private static final Pattern FILTER_REGEX1
            = Pattern.compile("(?m)^set (?:o[ln]t-[rt]x-pwr|o[ln][ut]-distance) ?= ?(.{1,50})$");
    private static final TextBackupFilterHelper fh1
            = new TextBackupFilterHelper(ZhoneMxkBackupFilter.FILTER_REGEX1);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.ZHONE_MXK);
    }

    @Override
    public String filterDynamicContent(String original) {

        String filtered = original;

        filtered = fh1.filterWholeBackup(filtered);

        return filtered;
    }
}
