/*
 * Backs up A10 Thunder devices by running show running-config in enable mode. The output is
 * trimmed through stripUpTo with a pattern for the ! character. Sensitive-data stripping is not
 * supported.
 */
package net.dravevan.core.drivers.vendors.a10;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class A10ThunderBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(A10ThunderBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return A10ThunderSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // requiresEnable makes the flow enter enable mode first, which depends on the
        // specification's enable support and GENERIC enable command.
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The pattern is a bare !, so it matches the character anywhere, not only a line made of
        // it.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, so a caller asking for a sanitized copy must handle
        // UnsupportedSensitiveDataStrippingException.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
