/*
 * Configures the generic CLI backup for ExtremeWare devices. It runs "show configuration" with
 * prompts and paging from ExtremewareSpecification, does not set requiresEnable, and cuts the
 * output up to the first "#". Every call to stripSensitiveData throws.
 */
package net.dravevan.core.drivers.vendors.extreme;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtremewareBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ExtremewareBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        // Prompts and paging come from ExtremewareSpecification's shared instance.
        return ExtremewareSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
              .command("show configuration")
              .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // "#" is a literal character in this pattern.
        return FormattingConfiguration
                .builder()
                .stripUpTo(Pattern.compile("#"))
                .build();
    }

    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws UnsupportedSensitiveDataStrippingException; no stripped backup is
        // produced.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
