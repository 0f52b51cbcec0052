/*
 * Removes "option portnum" and "option ts" lines with numeric values from IGNITENET_METROLINQ
 * backups using a single regex replacement.
 */
package net.dravevan.business.backup.filters.vendors.ignitenet;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class IgnitenetMetrolinqBackupFilter implements TextBackupFilter {

    /**
     * ^ is compiled while multiline mode is on, so it matches at any line start. The line must end
     * in \n, so a matching last line with no trailing newline is left in place.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?m)^(?-m) *+option (?:portnum|ts) ['\"]?\\d++['\"]? *+\\n");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {

        return Collections.singleton(DeviceType.IGNITENET_METROLINQ);
    }

    @Override
    public String filterDynamicContent(final String original) {

        // Each match is replaced by "\n", so the line's text disappears but an empty line keeps
        // the line count.
        return FILTER_REGEX.matcher(original).replaceAll("\n");
    }
}
