/*
 * Supplies the generic CLI backup driver with what it needs for InfiNet WANFleX devices: the
 * shared device specification, a backup taken with `config show` outside enable mode, and output
 * trimming keyed on a `#` pattern. Sensitive-data stripping is refused by always throwing.
 */
package net.dravevan.core.drivers.vendors.infinet;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfinetBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(InfinetBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        // This is the same single specification object the discovery driver returns, so both
        // drivers use the same prompt and pagination rules.
        return InfinetSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(false)
                .command("config show")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("#"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Every call throws, so a raw backup is never returned from here and callers must handle
        // the exception.
        throw new UnsupportedSensitiveDataStrippingException();
    }

}
