/*
 * Backs up WatchGuard Fireware devices by letting the base CLI backup driver send one export
 * command, drop the first line of the output and use the Fireware specification, which has no
 * paging. Sensitive-data stripping is not offered.
 */
package net.dravevan.core.drivers.vendors.watchguard;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchguardFirewareBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(WatchguardFirewareBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return WatchguardFirewareSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // The configuration is written straight to the console session, so the base driver reads
        // it like ordinary command output.
        return BackupConfiguration.builder().command("export config to console").build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder().stripFirstLine(true).build();
    }

    /**
     * Throws for every input, so no stripped copy can be produced.
     */
    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
