/*
 * Configures the shared CLI backup flow for Quanta switches. The ConfigurableCliBackupDriver base
 * class receives three things from the overrides: the Quanta device specification, a backup that
 * needs enable mode and runs 'show running-config', and a formatting rule that strips up to a '!'
 * pattern.
 */
package net.dravevan.core.drivers.vendors.quanta;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuantaBackupDriver extends ConfigurableCliBackupDriver {
    private static final Logger log = LoggerFactory.getLogger(QuantaBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        // Returns the singleton built once in QuantaSpecification, so this driver uses the same
        // prompts and pagination handling as QuantaDiscoveryDriver.
        return QuantaSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Sensitive-data stripping is not offered for this family, so every call throws and
        // callers must handle the exception.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
