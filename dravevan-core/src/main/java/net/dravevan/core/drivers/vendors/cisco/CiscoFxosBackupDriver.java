/*
 * Backs up Cisco FXOS chassis by sending 'show configuration' under the FXOS specification and
 * dropping the first line of the output; sensitive data stripping is not offered.
 */
package net.dravevan.core.drivers.vendors.cisco;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoFxosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoFxosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoFxosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Only the command is set here; enable mode is not requested, unlike the ASA backup
        // driver.
        return BackupConfiguration
                .builder()
                .command("show configuration")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Removes just the first line of the captured output before the backup is kept.
        return FormattingConfiguration
                .builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
