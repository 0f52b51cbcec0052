/*
 * Backs up AdTran AOS devices by running show running-config after entering enable mode, reusing
 * the shared AdTran AOS specification for prompts and pagination. The formatting settings clean
 * the captured text, and sensitive-data stripping is refused for every input.
 */
package net.dravevan.core.drivers.vendors.adtran;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdtranAosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(AdtranAosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AdtranAosSpecification.getInstance();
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
        // The find pattern is case-insensitive and allows one optional leading space, so a line
        // such as " Building configuration..." is replaced with an empty string. Because '.' stops
        // at a line break, only the rest of that line is removed.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .findRegex(Pattern.compile("(?i) ?Building configuration.+"))
                .replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
