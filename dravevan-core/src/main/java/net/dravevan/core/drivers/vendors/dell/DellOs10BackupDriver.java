/*
 * Configures the CLI backup for Dell OS10 devices using the shared DellOs10Specification. It
 * requires enable mode, runs show running-configuration, and passes a "!" pattern to the
 * formatting stage. The class holds no state, and each override returns a newly built object.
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
public class DellOs10BackupDriver extends ConfigurableCliBackupDriver {
    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DellOs10Specification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-configuration")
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
        // Every call throws, so this family offers no sensitive-data stripping.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
