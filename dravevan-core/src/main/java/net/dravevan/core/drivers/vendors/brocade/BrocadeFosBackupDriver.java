/*
 * Backs up a Brocade FOS switch by running "configShow -all" and dropping the first line of the
 * output. The base driver gets its prompts and settings from the shared FOS specification. No
 * enable step is requested, which matches the specification's supportsEnableMode(false).
 */
package net.dravevan.core.drivers.vendors.brocade;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrocadeFosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(BrocadeFosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return BrocadeFosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // requiresEnable is left unset, so the base driver's default applies here.
        return BackupConfiguration.builder().command("configShow -all").build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Only the first line is removed. Everything after it is kept as the backup text.
        return FormattingConfiguration.builder().stripFirstLine(true).build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Never returns: every call throws UnsupportedSensitiveDataStrippingException, so FOS
        // backups cannot be stripped through this driver.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
