/*
 * Backs up the device by reading a fixed list of files over an open CLI session and joining their
 * contents into one string. Settings come from the shared NetscalerSpecification instance and from
 * a backup configuration that requires enable mode, and the retrieval hook uses that
 * specification's enabled prompt. Each file read goes through LinuxHelper with the same Expect
 * session and prompt regex, one call after another. Formatting uses default settings, and
 * stripSensitiveData always throws.
 */
package net.dravevan.core.drivers.vendors.citrix;

import java.io.IOException;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.cli.util.LinuxHelper;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetscalerBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(NetscalerBackupDriver.class);

    /**
     * Held once, so deviceSpecification() and the prompt lookup in backupRetrievalHook use the
     * same specification object.
     */
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = NetscalerSpecification.getInstance();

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
        // Enable mode is required, in line with the hook below reading every file against the
        // enabled prompt rather than the base prompt.
        return BackupConfiguration.builder().
                requiresEnable(true).
                build();
    }

    /**
     * Builds the backup by reading twenty-three files in a fixed order and concatenating what each
     * read returns. An IOException from any read propagates out, so the contents gathered so far
     * are dropped and no partial backup is returned.
     */
    @Override
    protected String backupRetrievalHook(final Expect expect,
                                         final DevicePromptRegexBuilder prb,
                                         final PagingHandler ph,
                                         final int maxBackupTimeout,
                                         final DiscoveredDeviceInfo device) throws IOException {

        // Looked up once and handed to all twenty-three LinuxHelper reads.
        final String prompt = DEVICE_SPECIFICATION.getEnabledPrompt().getPromptRegex();
        final StringBuilder sb = new StringBuilder();

        // Results are appended back to back with no separator added here, so the order of these
        // calls is exactly the order of the files in the backup string.
        sb.append(LinuxHelper.getFileContents("/nsconfig/ns.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/ZebOS.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/rc.netscaler", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/snmpd.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/nsbefore.sh", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/nsafter.sh", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/inetd.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/ntp.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/syslog.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/newsyslog.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/crontab", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/host.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/hosts", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/ttys", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/sshd_config", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/httpd.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/monitrc", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/rc.conf", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/ssh_config", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/issue", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/nsconfig/issue.net", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/netscaler/custom.html", expect, prompt));
        sb.append(LinuxHelper.getFileContents("/netscaler/vsr.htm", expect, prompt));

        return sb.toString();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder().build();
    }

    /**
     * Always throws, so a request for a sanitized backup from this driver gets
     * UnsupportedSensitiveDataStrippingException instead of text.
     */
    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
