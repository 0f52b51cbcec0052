/*
 * Holds the backup setup shared by the SmartOS-style Ruckus families; subclasses supply only the
 * device specification. This class fixes an enable-mode 'show config' backup with a longer
 * retrieval timeout and a formatting rule. It is abstract and package-private, and here it is
 * extended by RuckusUnleahsedBackupDriver and RuckusZonedirectorBackupDriver.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class RuckusSmartosBackupDriver extends ConfigurableCliBackupDriver {
    private static final Logger log = LoggerFactory.getLogger(RuckusSmartosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .backupRetrievalTimeout(5 * 60 * 1000)
                .command("show config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The pattern removes 'show config' together with the newlines after it, so 'show
        // config\n\nhostname x' becomes 'hostname x'.
        return FormattingConfiguration.builder()
                .findRegex(Pattern.compile("show config\\n+"))
                .replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Sensitive-data stripping is not offered for these families; every call throws.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
