/*
 * Backs up an IP Infusion OcNOS switch purely through configuration passed to the shared
 * ConfigurableCliBackupDriver: the OcNOS device spec, "show running-config" in enable mode, and a
 * '!' strip pattern. Sensitive-data stripping is refused for every input.
 */
package net.dravevan.core.drivers.vendors.ocnos;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backup driver for IP Infusion OcNOS switches
 */
public class OcnosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(OcnosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return OcnosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Enable mode is requested here, and OcnosSpecification declares enable support with the
        // generic enable command and prompt, so these two settings have to stay in agreement.
        return BackupConfiguration
                .builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The marker passed to stripUpTo for this family is '!', where the Nomadix driver uses
        // '#'.
        return FormattingConfiguration
                .builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Throws on each call regardless of input; no stripped variant is produced.
        throw new UnsupportedSensitiveDataStrippingException();
    }

}
