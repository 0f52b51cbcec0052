/*
 * Masks console, backup and WPA passphrase values anywhere in Aruba wireless controller backups.
 * Three whole-backup passes run in sequence, each with its own pattern and helper.
 */
package net.dravevan.business.backup.filters.vendors.aruba;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class ArubaWifiControllerBackupFilter implements TextBackupFilter {

    /**
     * Unlike the vendor patterns that use (?i), these three patterns are case-sensitive.
     */
    private static final Pattern FILTER_REGEX1 = Pattern.compile("ap-console-password (.+)");
    /**
     * Matches both the "bkup-password" and "backup-passwords" spellings. Only the value after the
     * space is captured and masked.
     */
    private static final Pattern FILTER_REGEX2 = Pattern.compile("b(?:ac)?kup-passwords? (.+)");
    private static final Pattern FILTER_REGEX3 = Pattern.compile("wpa-passphrase (.+)");
    private static final TextBackupFilterHelper fh1 = new TextBackupFilterHelper(FILTER_REGEX1);
    private static final TextBackupFilterHelper fh2 = new TextBackupFilterHelper(FILTER_REGEX2);
    private static final TextBackupFilterHelper fh3 = new TextBackupFilterHelper(FILTER_REGEX3);

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.ARUBA_WIRELESS_CONTROLLER_1);
        compatibleDevices.add(DeviceType.ARUBA_WIRELESS_CONTROLLER_2);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        String filtered = original;

        // Each captured value is replaced with String.replace across the whole backup. So the same
        // text appearing on any other line, such as a word equal to a password, is masked there
        // too.
        filtered = fh1.filterWholeBackup(filtered);
        filtered = fh2.filterWholeBackup(filtered);
        filtered = fh3.filterWholeBackup(filtered);


        return filtered;
    }
}
