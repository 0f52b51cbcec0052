/*
 * Supplies the Araknis switch backup settings to ConfigurableCliBackupDriver through overrides.
 * The driver uses the shared AraknisSwitchSpecification for prompts and paging. The backup is
 * "show running-config" run from enable mode, and the formatter gets a single literal "!" pattern.
 */
package net.dravevan.core.drivers.vendors.araknis;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AraknisSwitchBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(AraknisSwitchBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AraknisSwitchSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // requiresEnable is true, which lines up with supportsEnableMode(true) in
        // AraknisSwitchSpecification.
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // No anchors or flags, so this matches any literal "!" character.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    /**
     * rawBackup is ignored and every call throws, so callers must be ready to catch
     * UnsupportedSensitiveDataStrippingException.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
