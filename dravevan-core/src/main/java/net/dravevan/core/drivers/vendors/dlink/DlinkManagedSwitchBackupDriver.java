/*
 * Configures the CLI backup of a managed switch family for the shared ConfigurableCliBackupDriver
 * base. The device specification supplies prompts, enable handling and paging rules,
 * backupConfiguration names the command to run in enable mode, and formattingConfiguration
 * describes how to trim the captured text. Each method only returns configuration; running the
 * session and applying these settings is the base class's job.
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

public class DlinkManagedSwitchBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(DlinkManagedSwitchBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DlinkManagedSwitchSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    /**
     * The pattern [#!] matches the first '#' or '!' character, so either symbol can mark the point
     * handed to stripUpTo.
     */
    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("[#!]"))
                .build();
    }

    /**
     * Every call throws, so this driver never returns a stripped copy of a backup, and callers
     * must handle the exception.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
    
}
