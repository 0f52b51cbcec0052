/*
 * Supplies Planet settings to ConfigurableCliBackupDriver through its overridden hooks: the shared
 * Planet family specification, a backup taken with show running-config after entering enable and
 * configure modes, and formatting that drops the first line of output. Sensitive-data stripping is
 * not offered for this family.
 */
package net.dravevan.core.drivers.vendors.planet;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanetBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(PlanetBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        // Returns the same prebuilt object the Planet discovery driver uses, so both drivers share
        // one set of prompts and paging rules.
        return PlanetSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .requiresConfigure(true)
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
        // Always throws, whatever the input, so a caller never gets a stripped copy from this
        // driver and must handle the exception.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
