/*
 * Supplies the Metamako-specific settings that the shared CLI backup driver asks for: its logger,
 * the shared family specification, the backup command and the formatting rule. The base class runs
 * the session and calls these overrides. The two configuration methods build a new object on each
 * call.
 */
package net.dravevan.core.drivers.vendors.metamako;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetamakoBackupDriver extends ConfigurableCliBackupDriver {
    private static final Logger log = LoggerFactory.getLogger(MetamakoBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return MetamakoSpecification.getInstance();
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
        // Sensitive-data stripping is not offered for this family, so every call throws whatever
        // the input.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
