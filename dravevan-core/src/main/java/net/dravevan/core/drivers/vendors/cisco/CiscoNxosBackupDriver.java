/*
 * Backs up NX-OS devices of the shared family by configuring the base driver to run 'show
 * running-config' in enable mode. The retrieval hook here returns only the 'show vlan brief'
 * output. Formatting and secret masking match the IOS drivers: a '!' strip-up-to pattern, and the
 * shared Cisco patterns replaced with group 1 plus '-REDACTED-'.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CiscoNxosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoNxosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoNxosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected String backupRetrievalHook(Expect expect, DevicePromptRegexBuilder prb, PagingHandler ph, int maxBackupTimeout, DiscoveredDeviceInfo device) throws IOException {

        // Append results from 'show vlan brief'
        String vlanCommand = "show vlan brief";
        // The command is sent outside the try, so only reading the reply is guarded. An
        // unsupported or denied command is logged and yields an empty string, so the backup is not
        // aborted.
        expect.sendLine("show vlan brief");

        try {
            return ph.getOutput().getData();
        } catch (UnsupportedCommandException | PermissionDeniedException e) {
            log.info("'{}' not supported on {}, not collecting the output", vlanCommand, device.getAddress());
            return "";
        }
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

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
