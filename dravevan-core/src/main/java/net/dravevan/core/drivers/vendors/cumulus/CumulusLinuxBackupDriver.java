/*
 * Backs up Cumulus Linux switches by driving the shell directly instead of through a configurable
 * base class. After syncing on the prompt it collects a fixed list of configuration files,
 * directories and the cl-license output through LinuxHelper, and concatenates them into one text
 * backup. The prompt regex comes from the shared CumulusLinuxSpecification, and formatting leaves
 * the text as collected.
 */
package net.dravevan.core.drivers.vendors.cumulus;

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

public class CumulusLinuxBackupDriver implements CliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CumulusLinuxBackupDriver.class);

    /**
     * Read once from the shared specification; both the prompt regex and the compatible device
     * types come from it.
     */
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = CumulusLinuxSpecification.getInstance();

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        return DEVICE_SPECIFICATION.getCompatibleDeviceTypes();
    }

    @Override
    public TextBackupResult backup(Expect expect, int maxBackupTimeout, DiscoveredDeviceInfo device, String initialData) {
        String prompt = DEVICE_SPECIFICATION.getBasePrompt().getPromptRegex();
        StringBuilder sb = new StringBuilder();
        try {
            // enter into the console
            expect.sendLine();
            expect.expect(new TailingRegexp(prompt));
            log.debug("Got device prompt on '{}'", device.getAddress());

            // Sections are appended in call order, so the backup text always lists files in this
            // sequence; adding a path here adds it to every backup.
            sb.append(LinuxHelper.getFileContents("/etc/hostname", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/motd", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/network/interfaces", expect, prompt));
            sb.append(LinuxHelper.getDirectoryContents("/etc/network/interfaces.d", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/cumulus/ports.conf", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/cumulus/switchd.conf", expect, prompt));
            sb.append(LinuxHelper.getDirectoryContents("/etc/quagga", expect, prompt));
            sb.append(LinuxHelper.getDirectoryContents("/etc/cumulus/acl", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/lldpd.conf", expect, prompt));
            sb.append(LinuxHelper.getDirectoryContents("/etc/lldpd.d", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/resolv.conf", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/hosts", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/nsswitch.conf", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/ssh/sshd_config", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/ldap/ldap.conf", expect, prompt));
            sb.append(LinuxHelper.getFileContents("/etc/cumulus/datapath/traffic.conf", expect, prompt));
            sb.append(LinuxHelper.getCommandOutput("cl-license", expect, prompt));

            return TextBackupResult.builder()
                    .backup(sb.toString())
                    .build();

        } catch (IOException e) {
            log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            return TextBackupResult.builder()
                    .unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR)
                    .build();
        }
    }

    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo device) {
        return rawBackup;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
