/*
 * Configures the CLI backup for one Dell PowerConnect family. It takes its specification from
 * DellPowerconnect1Specification, requires enable mode, runs show running-config, and passes a "!"
 * pattern to the formatting stage. The class keeps no state, and each override builds a new
 * configuration object.
 */
package net.dravevan.core.drivers.vendors.dell;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

@Slf4j
public class DellPowerconnect1BackupDriver extends ConfigurableCliBackupDriver {
    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        // The specification comes from DellPowerconnect1Specification, so prompts, enable handling
        // and paging follow that family rather than the other Dell ones.
        return DellPowerconnect1Specification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Every call throws, so callers must expect the exception instead of a stripped backup.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
