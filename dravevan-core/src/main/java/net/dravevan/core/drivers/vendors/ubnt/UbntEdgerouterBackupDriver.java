/*
 * Supplies the EdgeRouter settings that ConfigurableCliBackupDriver uses to take a backup: the
 * shared EdgeRouter family specification, the one CLI command whose output becomes the backup, and
 * a formatting option applied to that output. The base class calls these hooks, and this class
 * keeps no state besides its logger and the cached specification.
 */
package net.dravevan.core.drivers.vendors.ubnt;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UbntEdgerouterBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(UbntEdgerouterBackupDriver.class);

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = UbntEdgerouterSpecification.getInstance();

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
        return BackupConfiguration
                .builder()
                .command("show configuration commands")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration
                .builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
