/*
 * Backs up Etherhaul devices through the shared CLI backup driver. The driver is given the
 * Etherhaul specification, a single command that prints the running configuration, and a
 * formatting rule that strips the first line of the captured output. Removing sensitive data is
 * refused for this family.
 */
package net.dravevan.core.drivers.vendors.siklu;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SikluEtherhaulBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(SikluEtherhaulBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return SikluEtherhaulSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // One command yields the whole configuration, and no hook in this class sends anything
        // before it.
        return BackupConfiguration.builder()
                .command("copy running-configuration display")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Throws for every input, null and empty included, so a caller that asks for stripping
        // must catch the checked exception and keep or discard the raw backup itself.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
