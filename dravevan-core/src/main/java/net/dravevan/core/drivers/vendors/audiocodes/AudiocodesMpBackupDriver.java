/*
 * Defines how MP devices are backed up over the CLI. It runs "configfile get" without asking for
 * enable mode, which the MP specification does not support. It gives ";" as the strip-up-to
 * pattern and passes a find-and-replace that trims everything after the INI end marker.
 * Sensitive-data stripping is refused by throwing.
 */
package net.dravevan.core.drivers.vendors.audiocodes;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

@Slf4j
public class AudiocodesMpBackupDriver extends ConfigurableCliBackupDriver {

    /**
     * The shared MP specification is read once here and returned on every deviceSpecification
     * call.
     */
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = AudiocodesMpSpecification.getInstance();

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
                .command("configfile get")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The (?si) flags make the match case-insensitive and let "." cross line breaks. For
        // example, "...; End of INI file.\r\nMP> " becomes "...; End of INI file.". Because ".+"
        // needs at least one character, text that ends right after "INI file" is left unmatched.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile(";"))
                .findRegex(Pattern.compile("(?si); End of INI file\\.?.+"))
                .replaceWith("; End of INI file.")
                .build();
    }

    /**
     * This method always throws, just as the Mediant backup driver does.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
