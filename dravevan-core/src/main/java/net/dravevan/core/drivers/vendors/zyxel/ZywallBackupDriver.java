/*
 * Backup driver for this firewall family that retrieves the backup in its own hook. The hook first
 * sends the running-config command piped through more and reads the paged output. On an
 * unsupported-command error it sends the plain command instead. The retrieved text is then cut at
 * a "!" pattern, and sensitive-data stripping is refused.
 */
package net.dravevan.core.drivers.vendors.zyxel;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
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

public class ZywallBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ZywallBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ZywallSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // No command is set here; the command text is sent from backupRetrievalHook.
        return BackupConfiguration.builder()
                .build();
    }

    @Override
    protected String backupRetrievalHook(Expect expect, DevicePromptRegexBuilder prb, PagingHandler ph,
                                         int maxBackupTimeout, DiscoveredDeviceInfo device) throws IOException {
        // An UnsupportedCommandException from sending or reading the piped command triggers one
        // retry without the pipe; any other exception propagates to the caller.
        try {
            expect.sendLine("show running-config | more");

            // The result is whatever the paging handler gathered after this line was sent.
            return ph.getOutput().getData();
        } catch (UnsupportedCommandException ignored) {
            expect.sendLine("show running-config");

            return ph.getOutput().getData();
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
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
