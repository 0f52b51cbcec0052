/*
 * Backs up a Brocade NOS switch by entering enable mode, running "show running-config" and
 * dropping the first output line. Prompts, the enable command and pagination cleanup come from the
 * shared NOS specification. Sensitive-data stripping is refused.
 */
package net.dravevan.core.drivers.vendors.brocade;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrocadeNosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(BrocadeNosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return BrocadeNosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Enable mode is requested here, and the NOS specification supplies the generic enable
        // command to reach it.
        return BackupConfiguration.builder().requiresEnable(true).command("show running-config").build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // This is the same first-line trim that the FOS backup driver uses, applied after
        // pagination markers have been handled by the specification's remover.
        return FormattingConfiguration.builder().stripFirstLine(true).build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Never returns: every call throws UnsupportedSensitiveDataStrippingException.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
