/*
 * Base for Comware backup drivers: it runs "display current-configuration", trims text that comes
 * before the configuration, and always throws from stripSensitiveData.
 */
package net.dravevan.core.drivers.vendors.comware;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComwareBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ComwareBackupDriver.class);

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .command("display current-configuration")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .build();
    }

    @Override
    protected String preFormatHook(final String backup) {

        // Drop everything before the start of the configuration: an early '!' if present, otherwise the first '#'
        int index = backup.indexOf('!');

        // An '!' counts only at index 1 to 249; at 0 there is nothing to drop, and otherwise the
        // search falls through to '#'. For a '!' at index 40, the first 40 characters are dropped.
        if (index > 0 && index < 250) {
            return backup.substring(index);
        }

        index = backup.indexOf('#');

        // A '#' at index 0 or 1, or none at all (-1), leads to the warning, and the backup is
        // returned unchanged.
        if (index > 1) {
            return backup.substring(index);
        }

        log.warn("{} - failed to format backup", this.getClass().getSimpleName());

        return backup;
    }

    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
