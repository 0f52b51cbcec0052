/*
 * Configures the generic CLI backup driver for Halon security routers. After entering enable mode
 * it runs "show", drops the first line of the output and removes matches of "[]" followed by a
 * newline. Prompts and the enable command come from HalonSecurityrouterSpecification.
 * Sensitive-data stripping is refused with an exception.
 */
package net.dravevan.core.drivers.vendors.halon;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Halon Security router backup driver implementation.
 *
 */
public class HalonSecurityrouterBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HalonSecurityrouterBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HalonSecurityrouterSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The brackets are escaped, so the pattern matches the literal characters "[" and "]" plus
        // a line feed; for example, "a[]\nb" becomes "ab". A carriage return between "]" and the
        // line feed prevents the match.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .findRegex(Pattern.compile("\\[\\]\\n"))
                .replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String sensitive) throws UnsupportedSensitiveDataStrippingException {
        // This always throws, so callers must handle the exception rather than expect redacted
        // text.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
