/*
 * Backs up VyOS devices by letting the base CLI backup driver send the configured command, drop
 * the first line of the captured output and use the VyOS specification for prompts and paging. The
 * specification is read once into a static field, the same singleton the discovery driver fetches
 * on each call.
 */
package net.dravevan.core.drivers.vendors.vyos;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VyosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(VyosBackupDriver.class);

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = VyosSpecification.getInstance();

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DEVICE_SPECIFICATION;
    }

    /**
     * Unlike the Vyatta driver, which sends its own command and falls back on rejection, VyOS
     * relies on this one command with no alternative.
     */
    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder().command("show configuration commands").build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder().stripFirstLine(true).build();
    }

    /**
     * Throws for every input, empty or not, so a caller asking for a stripped copy always gets the
     * exception.
     */
    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
