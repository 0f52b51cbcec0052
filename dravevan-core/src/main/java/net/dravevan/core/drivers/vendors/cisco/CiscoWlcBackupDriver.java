/*
 * Backs up wireless LAN controllers by running "show run-config startup-commands". It reuses the
 * WLC specification shared with the discovery driver. After formatting, postFormatHook removes the
 * rogue summary line and the rogue access point table from the text, and sensitive-data stripping
 * always throws.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoWlcBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoWlcBackupDriver.class);

    /**
     * Matches a whole line such as "Total Rogues classified ........ 3\n", in any case. "APs?" is
     * optional and "s" is optional, so "Total Rogue AP classified" also matches. The possessive
     * quantifiers never give back dots or digits.
     */
    private static final Pattern TOTAL_ROGUE_REGEX = Pattern.compile(
            "(?i) *?Total Rogues? (?:APs?)? ?classified *?\\.++ *?\\d++\\n"
    );

    /**
     * (?m) is turned on for the ^ only, so the header "MAC Address  Classification  # APs  #
     * Clients  Last Heard" must start a line. It must be followed by a dashed underline row. Then
     * come zero or more rows, each starting with a colon-separated six-pair MAC and ending in an
     * hh:mm:ss time and a two-to-four-digit year. The possessive *+ on rows means a table with no
     * rows still matches, so just the header and underline are removed.
     */
    private static final Pattern ROGUE_TABLE_REGEX = Pattern.compile(
            "(?i)(?m)^(?-m) *?MAC Address ++Classification ++# APs? ++# Clients ++" +
                    "Last Heard *?\\n *?(?:-++ ?)++ *?\\n(?: *+.{2}:.{2}:.{2}:.{2}:.{2}:.{2} ++" +
                    ".+? ++\\d++ ++\\d++ ++.+? ++.+? ++\\d++ ++\\d{2}:\\d{2}:\\d{2} ++\\d{2,4} *+\\n)*+"
    );

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoWlcSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .command("show run-config startup-commands")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                // drop any output preceding the first '#'
                .stripUpTo(Pattern.compile("#"))
                .build();
    }

    @Override
    protected String postFormatHook(String backup, final DiscoveredDeviceInfo device) {
        // The summary line is removed before the table. Each replaceAll removes every match in the
        // text, not just the first.
        backup = TOTAL_ROGUE_REGEX.matcher(backup).replaceAll("");
        backup = ROGUE_TABLE_REGEX.matcher(backup).replaceAll("");
        return backup;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, so this driver cannot return a stripped backup.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
