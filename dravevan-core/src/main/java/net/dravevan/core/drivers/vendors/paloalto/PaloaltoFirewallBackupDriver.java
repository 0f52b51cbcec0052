/*
 * Backs up Palo Alto firewall configuration by feeding the shared configurable backup driver this
 * family's specification, a prompt hook, a backup command and output formatting rules. Once the
 * prompt is seen, the hook switches output to set-style format. The show command then runs in
 * enable mode, and its output loses its first line and any edit-context markers. Sensitive-data
 * stripping is not offered.
 */
package net.dravevan.core.drivers.vendors.paloalto;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaloaltoFirewallBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(PaloaltoFirewallBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return PaloaltoFirewallSpecification.getInstance();
    }

    @Override
    protected void postPromptHook(Expect expect, String promptRegex, DiscoveredDeviceInfo device) throws IOException {
        expect.sendLine("set cli config-output-format set");
        expect.expect(new TailingRegexp(promptRegex));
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
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .findRegex(Pattern.compile(">\\[edit\\]\\h+\\n"))
                .replaceWith("")
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
