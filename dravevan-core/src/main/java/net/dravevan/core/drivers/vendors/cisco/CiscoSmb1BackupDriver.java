/*
 * Backs up SMB variant 1 devices by running "show running-config" and then "show vlan" over the
 * CLI. It reuses the same device specification as the variant 1 discovery driver. The combined
 * output is tidied by the formatting rules below, and sensitive-data stripping always throws.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoSmb1BackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoSmb1BackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoSmb1Specification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // The commands are listed in this order, and the vlan output follows the running config in
        // the raw text that formattingConfiguration then rewrites.
        return BackupConfiguration.builder()
                .command("show running-config")
                .command("show vlan")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Drops the first line of output, then rewrites the "show vlan" echo. For example,
        // "end\nshow vlan\n\nVLAN" becomes "end\n\nshow vlan\nVLAN", which puts a blank line
        // before the heading and removes the one after it.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .findRegex(Pattern.compile("\\nshow vlan\\n\\n?"))
                .replaceWith("\n\nshow vlan\n")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Unconditionally throws, so callers cannot get a stripped backup from this driver.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
