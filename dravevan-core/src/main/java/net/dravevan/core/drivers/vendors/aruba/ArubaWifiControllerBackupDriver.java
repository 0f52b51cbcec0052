/*
 * Holds the backup steps shared by both Wifi controller CLI versions, and subclasses add only the
 * logger and the device specification. It enters enable mode, runs "show running-config", drops
 * the first line of output and removes the configuration-building banner. Stripping secrets always
 * throws.
 */
package net.dravevan.core.drivers.vendors.aruba;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backup driver implementation for Aruba Wifi Controller devices (CLI v.1 and v.2)
 *
 */

abstract class ArubaWifiControllerBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ArubaWifiControllerBackupDriver.class);

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The case-insensitive pattern removes "Building Configuration" with the rest of its line
        // and the newline. It then removes an optional space and an optional second newline, so a
        // banner followed by a blank line disappears entirely.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .findRegex(Pattern.compile("(?i)Building Configuration.*\\n ?\\n?"))
                .replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
