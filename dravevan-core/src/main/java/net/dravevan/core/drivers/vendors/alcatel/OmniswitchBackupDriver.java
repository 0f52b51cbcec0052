/*
 * Backs up Alcatel-Lucent OmniSwitch devices by running show configuration snapshot with the
 * OmniSwitch specification. It sets no enable requirement, which matches a specification that
 * declares no enable mode. The formatting passes a single "!" strip pattern, and sensitive-data
 * stripping throws for every input.
 */
package net.dravevan.core.drivers.vendors.alcatel;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OmniswitchBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(OmniswitchBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return OmniswitchSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .command("show configuration snapshot")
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
        // Throws unconditionally, so a caller that asks for a sanitized backup from this driver
        // gets UnsupportedSensitiveDataStrippingException rather than text.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
