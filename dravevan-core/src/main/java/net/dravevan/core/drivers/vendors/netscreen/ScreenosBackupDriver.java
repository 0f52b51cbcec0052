/*
 * Backs up a ScreenOS device by giving the inherited backup driver its specification, the "get
 * config" command and formatting rules. No enable mode is requested, and sensitive-data stripping
 * always throws.
 */
package net.dravevan.core.drivers.vendors.netscreen;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ScreenosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ScreenosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .command("get config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The first line is dropped. Text running from "Total config size" (in any case) and
        // digits through the end of that line is removed with its newline; for example, "total
        // config size 4523:\n" disappears.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .findRegex(Pattern.compile("(?i)Total config size \\d+.+\\n")).replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
