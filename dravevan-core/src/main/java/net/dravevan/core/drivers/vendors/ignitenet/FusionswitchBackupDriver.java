/*
 * Configures the shared CLI backup base class for the Fusionswitch family: it supplies
 * FusionswitchSpecification, one enable-mode command whose output is the backup, a formatting
 * marker, and a refusal of sensitive-data stripping.
 */
package net.dravevan.core.drivers.vendors.ignitenet;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FusionswitchBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(FusionswitchBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FusionswitchSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // requiresEnable(true) fits the specification, which declares enable mode with the generic
        // enable command.
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Pattern.compile treats ! as a plain character, so the strip-up-to marker is a literal
        // exclamation mark.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Throws for every input, so callers asking for stripping must catch
        // UnsupportedSensitiveDataStrippingException.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
