/*
 * Configures the shared CLI backup flow for HPE Virtual Connect using
 * HpeVirtualConnectSpecification. It runs "show config" without any enable step and gives the
 * formatter "#" as its strip-up-to marker. Stripping of sensitive data is refused for this family.
 */
package net.dravevan.core.drivers.vendors.hp;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final public class HpeVirtualConnectBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HpeVirtualConnectBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpeVirtualConnectSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // No requiresEnable is set, which fits the specification: it declares no enable mode, so
        // the command runs at the base prompt.
        return BackupConfiguration.builder()
                .command("show config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("#"))
                .build();
    }

    /**
     * Always throws UnsupportedSensitiveDataStrippingException, so backups from this family are
     * never passed through a stripping step here.
     */
    @Override
    public String stripSensitiveData(String backupOutput) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
