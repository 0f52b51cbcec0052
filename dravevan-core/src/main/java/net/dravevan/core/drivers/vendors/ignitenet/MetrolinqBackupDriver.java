/*
 * Backs up a Metrolinq device by collecting file contents, directory listings and one hardware
 * query rather than a single configuration command. backup wakes the session and waits for the
 * base prompt from MetrolinqSpecification. It then calls LinuxHelper in a fixed order on the same
 * Expect session and joins the outputs into one text result. formatBackup passes the text through,
 * and stripSensitiveData refuses.
 */
package net.dravevan.core.drivers.vendors.ignitenet;

import java.io.IOException;
import java.util.Set;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.cli.util.LinuxHelper;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.ErrorLog;

public class MetrolinqBackupDriver implements CliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(MetrolinqBackupDriver.class);

    /**
     * Read once at class load; this one specification object supplies both the compatible types
     * and the prompt regex.
     */
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = MetrolinqSpecification.getInstance();

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        return DEVICE_SPECIFICATION.getCompatibleDeviceTypes();
    }

    @Override
    public TextBackupResult backup(Expect expect, int maxBackupTimeout, DiscoveredDeviceInfo device, String initialData) {
        // The base prompt regex serves both the initial wait and every helper call below.
        String prompt = DEVICE_SPECIFICATION.getBasePrompt().getPromptRegex();
        StringBuilder sb = new StringBuilder();
        try {
            // An empty line is sent and the prompt awaited before any reads, so the helpers start
            // from a session sitting at the prompt.
            expect.sendLine();
            expect.expect(new TailingRegexp(prompt));
            log.debug("Got device prompt on '{}'", device.getAddress());

            // Results are appended in call order with no separator added here, so reordering these
            // lines reorders the backup text; all calls share one session and run one after
            // another.
            sb.append(LinuxHelper.getFileContents("/etc/version", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/device_info", expect, prompt));
            sb.append(LinuxHelper.getCommandOutput("acc hw all", expect, prompt));
            sb.append(LinuxHelper.getDirectoryContents("/etc/config", expect, prompt));
            sb.append(LinuxHelper.getDirectoryContents("/etc/migrate", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/group", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/hosts", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/inittab", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/passwd", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/profile", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/rc.local", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/shells", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/sysctl.conf", expect, prompt));

            return TextBackupResult
                    .builder()
                    .backup(sb.toString())
                    .build();
        } catch (IOException e) {
            // An IOException from the first prompt wait or from any helper drops the partly built
            // text and returns only the DEVICE_INTERACTION_ERROR result.
            log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            return TextBackupResult
                    .builder()
                    .unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR)
                    .build();
        }
    }

    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo device) {
        // The text is returned unchanged, which matches the specification declaring no pagination.
        return rawBackup;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
