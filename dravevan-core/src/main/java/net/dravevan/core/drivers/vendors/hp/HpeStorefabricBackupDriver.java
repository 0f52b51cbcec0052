/*
 * Configures the shared CLI backup flow for the HPE Storefabric family. It reuses
 * HpeStorefabricSpecification for prompts, modes and pagination handling. It runs "show
 * running-config" after the enable step and gives the formatter a pattern of one or two '#'
 * characters as its strip-up-to marker. Sensitive-data stripping is not offered for this family.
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

final public class HpeStorefabricBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HpeStorefabricBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpeStorefabricSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("##?"))
                .build();
    }

    /**
     * Always throws, whatever the input, so any caller asking for stripped output from this family
     * must handle UnsupportedSensitiveDataStrippingException.
     */
    @Override
    public String stripSensitiveData(String backupOutput) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
