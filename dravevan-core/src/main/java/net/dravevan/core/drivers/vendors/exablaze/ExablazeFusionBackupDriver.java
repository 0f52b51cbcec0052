/*
 * Configures the shared CLI backup flow for Exablaze Fusion switches by handing
 * ConfigurableCliBackupDriver a logger, the family's device specification, the backup command and
 * the formatting options. The base class drives the session, and this class only returns settings;
 * stripping sensitive data is refused.
 */
package net.dravevan.core.drivers.vendors.exablaze;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExablazeFusionBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ExablazeFusionBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExablazeFusionSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // The running configuration is read with a single show command, and stripFirstLine(true)
        // below removes the first line of the captured output before it is stored.
        return BackupConfiguration.builder()
                .command("show running-config")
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
        // Always throws, so a caller that asks for secrets to be removed gets an exception rather
        // than an unchanged backup.
        throw new UnsupportedSensitiveDataStrippingException();
    }

}
