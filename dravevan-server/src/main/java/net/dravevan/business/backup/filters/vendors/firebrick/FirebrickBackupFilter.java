/*
 * Filters FIREBRICK configuration text through the shared helper, which is built from one
 * config-tag pattern and passed a lead-line count of 15.
 */
package net.dravevan.business.backup.filters.vendors.firebrick;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class FirebrickBackupFilter implements TextBackupFilter {

    /**
     * Matches a line that starts with "<config " and runs to a ">" at a line end, with group 1
     * capturing the timestamp attribute value; dot-all spans let the tag cover several lines.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile("(?m)^(?-m)<config (?s).+?(?-s) ?timestamp=\"(.+?)\"(?s).*(?-s)>(?m)$(?-m)");

    private static final TextBackupFilterHelper fh1 = new TextBackupFilterHelper(FILTER_REGEX1);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.FIREBRICK);
    }

    @Override
    public String filterDynamicContent(String original) {
        return fh1.filterFromLeadLines(original, 15);
    }
}
