/*
 * Backs up Fiberstore switch 3 devices through the shared Fiberstore backup flow. It overrides the
 * command to show running-config run in enable mode and trims leading output up to the first '!'.
 * Sensitive-data stripping is refused.
 */
package net.dravevan.core.drivers.vendors.fiberstore;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitchBackupDriver
 */
public final class FiberstoreSwitch3BackupDriver extends FiberstoreSwitchBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(FiberstoreSwitch3BackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FiberstoreSwitch3Specification.getInstance();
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
        // Trims the captured text up to the first '!', as done by stripUpTo, removing whatever
        // preceded the configuration body.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, whatever the input.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
