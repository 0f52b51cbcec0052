/*
 * Backs up pfSense 2.x by reading the configuration XML file directly from the shell through the
 * shared configurable backup driver. Only the first line of captured output is dropped, and
 * sensitive-data stripping always throws.
 */
package net.dravevan.core.drivers.vendors.pfsense;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pfsense2xxBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(Pfsense2xxBackupDriver.class);
    /**
     * Cached when the class loads; it is the object Pfsense2xxSpecification.getInstance returns,
     * so it never changes between calls.
     */
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = Pfsense2xxSpecification.getInstance();

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DEVICE_SPECIFICATION;
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Sets no enable requirement, matching the specification, which declares no enable mode
        // for this family.
        return BackupConfiguration.builder()
                .command("cat /conf/config.xml")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
