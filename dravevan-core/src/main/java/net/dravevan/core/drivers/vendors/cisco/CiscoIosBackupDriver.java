/*
 * Backs up Cisco IOS routers and switches over the CLI in enable mode, using the shared IOS family
 * specification. The retrieval hook sends show commands on the expect session and reads each reply
 * through the paging handler. It reads the running configuration first, falls back to the startup
 * configuration when a keyword check finds the running output incomplete, and on switches appends
 * the VLAN summary. Formatting uses a strip-up-to pattern of '!', and secrets are masked with the
 * shared Cisco patterns.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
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

import software.pritanor.core_api.shared.DeviceType;

public class CiscoIosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoIosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoIosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .build();
    }

    @Override
    protected String backupRetrievalHook(Expect expect, DevicePromptRegexBuilder prb, PagingHandler ph, int maxBackupTimeout, DiscoveredDeviceInfo device) throws IOException {
        StringBuilder sb = new StringBuilder();

        try {
            // The 'view full' form is tried first; if it is rejected as unsupported, nothing was
            // appended yet, so the catch resends the plain command and sb holds one output only.
            expect.sendLine("show running-config view full");
            sb.append(ph.getOutput().getData());
        } catch (UnsupportedCommandException ignored) {
            expect.sendLine("show running-config");
            sb.append(ph.getOutput().getData());
        }

        // Verify backup completeness, device may not be reporting full configuration due to view
        if (!checkConfigComplete(sb.toString(), device)) {

            log.info("Device '{}' does not output complete 'show running-config' (possible privilege issue) - falling back to 'show startup-config'", device.getAddress());

            // The partial running output is discarded so the result holds only the marker line
            // followed by the startup configuration.
            sb.delete(0, sb.length());
            sb.append("! device does not output complete 'show running-config' (possible privilege issue) -  backup from 'show startup-config'\n\n");

            expect.sendLine("show startup-config");
            sb.append(ph.getOutput().getData());
        }

        // If the device is an IOS SWITCH, try to append results from 'show vlan brief'
        if (device.getType() == DeviceType.CISCO_IOS_SWITCH) {
            String vlanCommand = "show vlan brief";
            // The command is sent outside the try, so an unsupported or denied reply is only
            // logged and the configuration already collected is still returned.
            expect.sendLine(vlanCommand);

            try {
                sb.append(ph.getOutput().getData());
            } catch (UnsupportedCommandException | PermissionDeniedException e) {
                log.info("'{}' not supported on '{}', not collecting the output", vlanCommand, device.getAddress());
            }
        }

        return sb.toString();
    }

    /**
     * Returns true only if the lowercased text contains every keyword: 'hostname', 'interface' and
     * 'line vty', plus 'interface vlan' on IOS switches. For example, 'Interface Vlan1' satisfies
     * the switch keyword after lowercasing, while a configuration without any 'line vty' text
     * fails.
     */
    private boolean checkConfigComplete(String config, DiscoveredDeviceInfo device) {

        Set<String> checkStrings = new HashSet<>();
        boolean isComplete = true;

        if (device.getType() == DeviceType.CISCO_IOS_SWITCH) {
            checkStrings.add("interface vlan");
        }

        checkStrings.add("hostname");
        checkStrings.add("interface");
        checkStrings.add("line vty");

        config = config.toLowerCase();

        for (String s : checkStrings) {
            if (!config.contains(s)) isComplete = false;
        }
        return isComplete;
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("!"))
                .build();
    }

    /**
     * Applies each shared Cisco pattern in turn to the previous result, replacing every match with
     * its group 1 followed by '-REDACTED-'. Each pattern therefore needs a group 1, and text with
     * no matches is returned unchanged.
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
