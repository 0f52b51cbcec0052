/*
 * Cleans FORTINET_FORTIOS configuration text in a fixed order. The helper runs first, built from
 * the header pattern and given a lead-line count of 5. Four patterns then delete encrypted
 * credential settings, and a last pattern deletes quoted key blocks.
 */
package net.dravevan.business.backup.filters.vendors.fortinet;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class FortiosBackupFilter implements TextBackupFilter {

    /**
     * Case-insensitive match for a comment such as "#conf_file_ver=42": a hash, then conf, file
     * and ver in that order with any text between them, then an equals sign and digits.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)#.*conf.*file.*ver.*=\\d+");
    private static final TextBackupFilterHelper fh = new TextBackupFilterHelper(FILTER_REGEX);

    /**
     * Each ENC pattern deletes the whole matched line text, indentation included, but not its
     * newline, so a blank line stays. This one also accepts prefixes such as login-, logon-, group
     * and auth, and up to five digits after the name.
     */
    private static final Pattern ENC_REGEX1 = Pattern.compile("(?m)^(?-m)\\h*+set (?:group[\\- ]?|log[io]n[\\- ]?|auth[\\- ]?)?(?:passwd|password|passphrase)\\d{0,5} ENC .++");
    private static final Pattern ENC_REGEX2 = Pattern.compile("(?m)^(?-m)\\h*+set (?:key|secret|psksecret) ENC .++");
    private static final Pattern ENC_REGEX3 = Pattern.compile("(?m)^(?-m)\\h*+set (?:auth|authentication|priv)-(?:pwd|key) ENC .++");
    private static final Pattern ENC_REGEX4 = Pattern.compile("(?m)^(?-m)\\h*+set forticlient-reg-key ENC .++");

    // -----BEGIN * KEY*----- [...] -----END * KEY*-----
    private static final Pattern KEY_REGEX = Pattern.compile("(?s)\"-+BEGIN[^\"]+?KEY-+[^\"]+?-+END[^\"]+?KEY-+\"");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.FORTINET_FORTIOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;
        filtered = fh.filterFromLeadLines(filtered, 5);
        filtered = ENC_REGEX1.matcher(filtered).replaceAll("");
        filtered = ENC_REGEX2.matcher(filtered).replaceAll("");
        filtered = ENC_REGEX3.matcher(filtered).replaceAll("");
        filtered = ENC_REGEX4.matcher(filtered).replaceAll("");
        filtered = KEY_REGEX.matcher(filtered).replaceAll("");
        return filtered;
    }
}
