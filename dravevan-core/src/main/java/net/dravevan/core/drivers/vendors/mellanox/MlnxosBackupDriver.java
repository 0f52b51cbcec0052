/*
 * Backup driver for MLNX-OS devices. It supplies MlnxosSpecification, a running-config command and
 * a trimming pattern to ConfigurableCliBackupDriver, which runs the session through these hooks.
 * Removing sensitive data is refused.
 */
package net.dravevan.core.drivers.vendors.mellanox;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MlnxosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(MlnxosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return MlnxosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Captures the output of "show running-config", with enable mode flagged as required.
        return BackupConfiguration.builder().requiresEnable(true).command("show running-config").build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Uses "#" as the strip-up-to marker, where the Lenovo driver uses "!".
        return FormattingConfiguration.builder().stripUpTo(Pattern.compile("#")).build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws UnsupportedSensitiveDataStrippingException, so no sanitised backup can be
        // produced for this family.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
