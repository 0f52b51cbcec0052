/*
 * Removes update-check lines from configuration text for two device types by applying four line
 * patterns in a fixed order. Three of them leave a blank line in place of the match, and the last
 * deletes its line outright. Each pattern turns on multiline mode only for its caret, so it
 * anchors at a line start, and each consumes the line's newline.
 */
package net.dravevan.business.backup.filters.vendors.f5;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class F5TmosBackupFilter implements TextBackupFilter {

    /**
     * The match needs leading spaces, an optional colon, a four-two-two digit date, a separator
     * and a time, then a newline, so an unterminated last line is kept.
     */
    private static final Pattern LAST_CHECKED_REGEX = Pattern.compile(
            "(?m)^(?-m) ++last-checked:? \\d{4}-\\d{2}-\\d{2}[ :\\-]\\d{1,2}:\\d{1,2}:\\d{1,2}\\n");
    private static final Pattern LAST_CHECKED_VERSION_REGEX = Pattern.compile(
            "(?m)^(?-m) ++last-check(?:ed)?-version \\d++\\.\\d++.*+\\n");
    private static final Pattern GEOLOCATION_VERSION_REGEX = Pattern.compile(
            "(?m)^(?-m) ++available (?:ip-)?geolocation[ :\\-\\.](?:v\\d++)?[ :\\-\\.]?\\d++\\.\\d++.*+\\n");
    private static final Pattern SOFTWARE_CHECK_ERRORS = Pattern.compile(
            "(?m)^(?-m) *+errors \\d++\\n");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.F5_BIGIP);
        compatibleDevices.add(DeviceType.F5_BIGIQ);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;
        // Replacing with a newline instead of empty text keeps the line count, leaving one blank
        // line for each match here and in the next two steps.
        filtered = LAST_CHECKED_REGEX.matcher(filtered).replaceAll("\n");
        filtered = LAST_CHECKED_VERSION_REGEX.matcher(filtered).replaceAll("\n");
        filtered = GEOLOCATION_VERSION_REGEX.matcher(filtered).replaceAll("\n");
        filtered = SOFTWARE_CHECK_ERRORS.matcher(filtered).replaceAll("");
        return filtered;
    }
}
