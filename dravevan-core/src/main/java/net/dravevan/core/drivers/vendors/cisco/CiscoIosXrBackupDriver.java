/*
 * Backs up Cisco IOS-XR devices by configuring the base backup driver to run 'show running-config'
 * in enable mode under the IOS-XR family specification; this class adds no retrieval hook of its
 * own.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoIosXrBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoIosXrBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoIosXrSpecification.getInstance();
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
        // Formatting uses the same '!' strip-up-to pattern as the IOS and NX-OS drivers.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    /**
     * Applies each shared Cisco pattern in turn to the previous result. Every match becomes its
     * group 1 followed by '-REDACTED-', and text without matches comes back unchanged.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {

        String securedBackup = rawBackup;
        Matcher m;

        for (Pattern p : CiscoSensitiveDataPatterns.getInstance()) {
            m = p.matcher(securedBackup);
            securedBackup = m.replaceAll("$1-REDACTED-");
        }

        return securedBackup;
    }
}
