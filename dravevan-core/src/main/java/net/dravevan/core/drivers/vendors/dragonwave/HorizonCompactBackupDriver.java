/*
 * Configures the CLI backup of the family described by HorizonCompactSpecification for
 * ConfigurableCliBackupDriver. It runs "get config commands" and hands the base class formatting
 * rules that drop the first line and delete two kinds of leftover "->" text. requiresEnable is not
 * set, which fits a specification with no enable mode.
 */
package net.dravevan.core.drivers.vendors.dragonwave;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HorizonCompactBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HorizonCompactBackupDriver.class);

    /**
     * Removes "->" when a blank line follows it, taking both line breaks with it, so "->\n\n"
     * becomes "".
     */
    private static final Pattern REPLACE_1 = Pattern.compile("->\\n\\n");
    /**
     * Removes "->" only when a digit follows; the lookahead keeps the digit in place, so "->12"
     * becomes "12".
     */
    private static final Pattern REPLACE_2 = Pattern.compile("->(?=\\d)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HorizonCompactSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .command("get config commands")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Each findRegex is followed by its own replaceWith(""). The two patterns never match the
        // same "->", because one needs a line break after it and the other a digit.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .findRegex(REPLACE_1)
                .replaceWith("")
                .findRegex(REPLACE_2)
                .replaceWith("")
                .build();
    }

    /**
     * Every call throws, so no stripped backup is produced.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
