/*
 * Backs up HP blade switches through the parent CLI backup driver. It runs cfg/dump under the
 * HpBladeSwitchSpecification singleton and trims the output as configured; sensitive-data
 * stripping is not offered.
 */
package net.dravevan.core.drivers.vendors.hp;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpBladeSwitchBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HpBladeSwitchBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpBladeSwitchSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // No requiresEnable here, in line with the specification turning enable mode off.
        return BackupConfiguration.builder()
                .command("cfg/dump")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // stripFirstLine is set to true for the dump output.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
