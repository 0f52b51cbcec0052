/*
 * Backs up SMB variant 2 devices by entering enable mode and running "show running-config". It
 * reuses the variant 2 specification shared with the discovery driver. Formatting trims the output
 * up to an "@" marker, and sensitive-data stripping always throws.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoSmb2BackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoSmb2BackupDriver.class);
    /**
     * Compiled once and reused. It marks the point in the output where trimming stops.
     */
    private static final Pattern STRIP_UP_TO = Pattern.compile("@");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoSmb2Specification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Requires enable mode for this command. The device specification sets supportsEnableMode
        // to true and the generic enable command.
        return BackupConfiguration.builder()
                .requiresEnable(
                        true
                )
                .command(
                        "show running-config"
                )
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Uses the same stripUpTo option that the WLC driver uses with "#", so output before the
        // first "@" is dropped.
        return FormattingConfiguration.builder()
                .stripUpTo(
                        STRIP_UP_TO
                )
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, so this driver cannot return a stripped backup.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
