package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;

/**
 * Backup base for devices running Firepower Threat Defense. It reads "show running-config" at the
 * Fire Linux OS prompt, formats it as an ASA configuration and strips sensitive data with the
 * Cisco patterns. Subclasses supply the logger and the specification.
 */
abstract class CiscoFirepowerBackupDriver extends ConfigurableCliBackupDriver {

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration
                .builder()
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration
                .builder()
                .stripUpTo(Pattern.compile("!"))
                .findRegex(Pattern.compile("(?m)^: end$"))
                .replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        String securedBackup = rawBackup;

        // Group 1 of each match is kept and the rest becomes "-REDACTED-".
        for (Pattern p : CiscoSensitiveDataPatterns.getInstance()) {
            Matcher m = p.matcher(securedBackup);
            securedBackup = m.replaceAll("$1-REDACTED-");
        }

        return securedBackup;
    }
}
