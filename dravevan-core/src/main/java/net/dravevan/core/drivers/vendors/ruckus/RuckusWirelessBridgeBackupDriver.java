/*
 * Backs up Ruckus wireless bridges through the configurable CLI backup base. Once the prompt is
 * known, postPromptHook enters the 'support' context, and the backup command 'support show' then
 * runs without enable mode. preFormatHook cuts off the text from the RSM log marker onward, and
 * the formatting configuration then strips up to the RPM keys marker.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RuckusWirelessBridgeBackupDriver extends ConfigurableCliBackupDriver {
    private static final Logger log = LoggerFactory.getLogger(RuckusWirelessBridgeBackupDriver.class);

    @Override
    protected org.slf4j.Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return RuckusWirelessBridgeSpecification.getInstance();
    }

    @Override
    protected void postPromptHook(final Expect expect, final String promptRegex, final DiscoveredDeviceInfo device) throws IOException {
        // The hook first waits for 'OK' and then for the prompt at the tail of the buffer, so the
        // backup command goes out only after the device is back at its prompt. If either wait
        // fails, an IOException leaves the hook.
        expect.sendLine("support");
        expect.expect(Matchers.contains("OK"));
        expect.expect(new TailingRegexp(promptRegex));
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(false)
                .command("support show")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("### RPM keys ###"))
                .build();
    }

    @Override
    protected String preFormatHook(String backup) {
        // With no marker the backup is returned unchanged; otherwise the marker and everything
        // after it are dropped, so 'cfg\n### RSM Log ###\nlog' becomes 'cfg\n'.
        int logStart = backup.indexOf("### RSM Log ###");
        if (logStart < 0) {
            return backup;
        }
        return backup.substring(0, logStart);
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
