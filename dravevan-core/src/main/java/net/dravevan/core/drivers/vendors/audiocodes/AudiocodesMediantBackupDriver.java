/*
 * Defines how the Mediant family is backed up over the CLI. It hands the base driver the shared
 * Mediant specification and asks it to enter enable mode before it runs "show running-config". It
 * gives "#" as the strip-up-to pattern for the captured text and refuses to strip sensitive data.
 */
package net.dravevan.core.drivers.vendors.audiocodes;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

@Slf4j
public class AudiocodesMediantBackupDriver extends ConfigurableCliBackupDriver {

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AudiocodesMediantSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Enable mode is requested because the Mediant specification supports it, and the running
        // configuration is read from there.
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("#"))
                .build();
    }

    /**
     * This method always throws, so callers get no redacted backup from this driver and must
     * handle the exception.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
