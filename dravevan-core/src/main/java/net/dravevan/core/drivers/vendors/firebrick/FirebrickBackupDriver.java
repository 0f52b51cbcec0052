/*
 * Backup driver for Firebrick devices. It takes its CLI behaviour from FirebrickSpecification and
 * runs "show configuration" to fetch the backup. Formatting then trims the captured text at the
 * first XML declaration. Sensitive-data stripping is not supported for this device.
 */
package net.dravevan.core.drivers.vendors.firebrick;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebrickBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(FirebrickBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FirebrickSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .command("show configuration")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The question mark is escaped, so the pattern matches the literal "<?xml" and does not
        // make "<" optional.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("<\\?xml"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, so callers must handle UnsupportedSensitiveDataStrippingException for
        // Firebrick backups.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
