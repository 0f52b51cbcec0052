/*
 * Configures the generic CLI backup driver for LANCOM routers with the shared LANCOM
 * specification, `readscript` as the backup command and removal of the first output line. No
 * enable flag is set here, and the specification declares no enable mode. Sensitive-data stripping
 * always throws.
 */
package net.dravevan.core.drivers.vendors.lancom;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LancomRouterBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(LancomRouterBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return LancomRouterSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // requiresEnable is not set here, so it keeps whatever default the builder has.
        return BackupConfiguration.builder()
                .command("readscript")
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
        // Every call throws, so a stripped copy is never produced.
        throw new UnsupportedSensitiveDataStrippingException();
    }

}
