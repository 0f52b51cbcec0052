/*
 * Backs up a Blonder Tongue CMTS over the CLI by handing the shared base driver three things: the
 * CMTS family specification, a backup step, and a formatting step. The backup step enters enable
 * mode and runs "show running-config". The formatting step trims the captured text up to a "!"
 * pattern. The family specification object is the same one the discovery driver uses, so prompts
 * and pagination handling stay the same for both.
 */
package net.dravevan.core.drivers.vendors.blondertongue;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BlonderTongueBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(BlonderTongueBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return BlonderTongueCmtsSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // requiresEnable(true) relies on the specification declaring supportsEnableMode(true) and
        // supplying the generic enable command.
        return BackupConfiguration
                .builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration
                .builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    /**
     * Never returns: every call throws UnsupportedSensitiveDataStrippingException, so callers get
     * no stripped copy of a backup from this driver.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
