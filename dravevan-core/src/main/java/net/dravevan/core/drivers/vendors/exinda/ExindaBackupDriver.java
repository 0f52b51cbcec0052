/*
 * Supplies the settings a generic CLI backup routine needs for Exinda devices. It takes prompts
 * and paging from the shared ExindaSpecification and runs "show running-config" after asking for
 * enable mode, with a longer retrieval timeout. The first line of the captured output is dropped.
 * Sensitive data cannot be stripped: every call to stripSensitiveData throws.
 */
package net.dravevan.core.drivers.vendors.exinda;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExindaBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ExindaBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExindaSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Among these drivers, only this one sets backupRetrievalTimeout (300000); the others keep
        // the builder default.
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .backupRetrievalTimeout(300000)
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, so callers get UnsupportedSensitiveDataStrippingException instead of a
        // stripped string.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
