/*
 * Backs up TP-Link switches through the configurable CLI backup flow. The base class drives the
 * session, and this class supplies the shared TP-Link family specification, the command to run
 * once enable mode is reached, and the rule for trimming the output.
 */
package net.dravevan.core.drivers.vendors.tplink;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

/**
 * TP-Link switch backup driver implementation
 */
@Slf4j
public class TplinkSwitchBackupDriver extends ConfigurableCliBackupDriver {

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = TplinkSwitchSpecification.getInstance();

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DEVICE_SPECIFICATION;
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
        // Captured output is trimmed up to a match of the '!' pattern before it is stored.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    /**
     * Every call throws, so this driver never returns a backup with sensitive data removed, and
     * callers must handle the exception.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
