/*
 * Backup driver for FortiOS devices. It uses FortiosSpecification for prompts and paging and runs
 * the bare "show" command. Formatting drops the first line of the captured text. Sensitive-data
 * stripping is not supported.
 */
package net.dravevan.core.drivers.vendors.fortinet;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FortiosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(FortiosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FortiosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Unlike the Firebrick driver, this sets an explicit retrieval timeout of 60_000, in
        // whatever unit BackupConfiguration uses.
        return BackupConfiguration.builder()
                .backupRetrievalTimeout(60_000)
                .command("show")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Only the first line of output is removed. There is no pattern-based trimming here.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, so callers must handle UnsupportedSensitiveDataStrippingException for
        // FortiOS backups.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
