/*
 * Backs up NOKIA_TIMOS devices by pointing the inherited backup driver at their specification and
 * the "admin display-config" command. Formatting only removes the first line of output, and
 * sensitive-data stripping is unsupported.
 */
package net.dravevan.core.drivers.vendors.nokia;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NokiaTimosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(NokiaTimosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return NokiaTimosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // No enable flag is set, which matches the specification, where enable mode is turned off.
        return BackupConfiguration.builder()
                .command("admin display-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Each call throws, so callers must handle UnsupportedSensitiveDataStrippingException.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
