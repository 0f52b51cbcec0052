/*
 * Configures the generic CLI backup for Extreme SLX-OS devices. It runs "show running-config" with
 * prompts and paging from ExtremeSlxosSpecification, and drops the first line of the captured
 * output. requiresEnable is not set here, and the specification declares no enable mode. Stripping
 * sensitive data is not supported.
 */
package net.dravevan.core.drivers.vendors.extreme;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtremeSlxosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ExtremeSlxosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExtremeSlxosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Only the command is set, so any timeout or enable option keeps the BackupConfiguration
        // builder default.
        return BackupConfiguration.builder()
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration
                .builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws UnsupportedSensitiveDataStrippingException; no stripped form of the backup
        // is ever returned.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
