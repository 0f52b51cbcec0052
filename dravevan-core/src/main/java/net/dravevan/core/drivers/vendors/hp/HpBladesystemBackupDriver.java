/*
 * Backs up HP BladeSystem devices through the parent CLI backup driver. It runs show config under
 * the HpBladesystemSpecification singleton and drops the first output line; sensitive-data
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

public class HpBladesystemBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HpBladesystemBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpBladesystemSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // No requiresEnable flag is set, so show config is configured without it.
        return BackupConfiguration.builder()
                .command("show config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // stripFirstLine is set to true for the show config output.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
