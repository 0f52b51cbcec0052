/*
 * Removes timestamp elements from an XML backup with two regex passes and no helper. Each matched
 * element is deleted with its tags, wherever it appears in the text.
 */
package net.dravevan.business.backup.filters.vendors.pfsense;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class Pfsense2xxBackupFilter implements TextBackupFilter {

    /**
     * Only <time> elements whose content is one or more digits match, so an empty <time></time>
     * stays.
     */
    private static final Pattern XML_TIME_REGEX = Pattern.compile("<time>\\d+<\\/time>");
    /**
     * The dots match any single character, so both <rule_upd_time> and <rule-upd-time> match. The
     * reluctant prefix lets the tag name begin with other text.
     */
    private static final Pattern XML_RULE_UPDATE_TIME_REGEX = Pattern.compile("<.*?rule.upd.time>\\d+<\\/.*?rule.upd.time>");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.PFSENSE_2);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        filtered = XML_TIME_REGEX.matcher(filtered).replaceAll("");
        filtered = XML_RULE_UPDATE_TIME_REGEX.matcher(filtered).replaceAll("");

        return filtered;
    }
}
