/*
 * Supplies the settings a configurable CLI backup driver needs for DCN switches: the logger, the
 * shared DCN family specification, the backup command and one formatting rule. These overrides
 * feed ConfigurableCliBackupDriver. The class keeps no state, and each call builds a new
 * configuration object.
 */
package net.dravevan.core.drivers.vendors.dcn;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

@Slf4j
public class DcnSwitchBackupDriver extends ConfigurableCliBackupDriver {
    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DcnSwitchSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // No requiresEnable is set here, unlike the Dell drivers, so the builder's default decides
        // the mode for show running-config.
        return BackupConfiguration.builder().command("show running-config").build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The "!" pattern is the only formatting option set, and it is compiled again on every
        // call.
        return FormattingConfiguration.builder().stripUpTo(Pattern.compile("!")).build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Every call throws, so callers of stripSensitiveData get no stripped text for this family
        // and must handle the exception.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
