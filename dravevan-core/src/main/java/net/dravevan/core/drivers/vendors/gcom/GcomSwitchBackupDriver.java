/*
 * Configures the generic CLI backup driver for GCOM switches. The shared GcomSwitchSpecification
 * supplies the prompts and the enable handling. backupConfiguration names the command whose output
 * becomes the backup, and formattingConfiguration trims that output. Sensitive-data stripping is
 * not offered, so callers receive an exception instead.
 */
package net.dravevan.core.drivers.vendors.gcom;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GCOM Switch Backup driver implementation
 */
public class GcomSwitchBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(GcomSwitchBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return GcomSwitchSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {

        // The builder flag asks for enable mode before the running configuration is requested.
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The pattern is a bare "!" with no anchors, so the first exclamation mark anywhere in the
        // output is where stripUpTo stops.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    @Override
    public String stripSensitiveData(String sensitive) throws UnsupportedSensitiveDataStrippingException {
        // This always throws, so callers must handle UnsupportedSensitiveDataStrippingException
        // rather than expect a redacted string.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
