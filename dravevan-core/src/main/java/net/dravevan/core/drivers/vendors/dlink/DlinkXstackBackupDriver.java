/*
 * Configures the CLI backup of the stackable switch family for ConfigurableCliBackupDriver. It
 * names the command that dumps the current configuration, how to trim the output, and a
 * specification with this family's own prompt and paging rules. Unlike the managed switch driver
 * it does not call requiresEnable, which fits a specification that declares no enable mode.
 */
package net.dravevan.core.drivers.vendors.dlink;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DlinkXstackBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(DlinkXstackBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DlinkXstackSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // requiresEnable is not set, so the builder's default applies.
        return BackupConfiguration.builder()
                .command("show config current_config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Only '#' marks the trim point here; '!' does not.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("#"))
                .build();
    }

    /**
     * Every call throws, so no stripped backup is produced for this family.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
