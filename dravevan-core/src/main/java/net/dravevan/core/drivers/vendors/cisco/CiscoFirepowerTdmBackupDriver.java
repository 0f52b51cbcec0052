/*
 * Backs up Cisco Firepower TDM devices by combining two configurations. The retrieval hook enters
 * enable mode, sends 'show configuration' and returns that output, trimmed, under an FXOS header.
 * The post-format hook then prefixes a Fire Linux OS header to the finished backup. Failures of
 * the command are logged and rethrown, so the job fails rather than returning a partial backup.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.io.IOException;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.mode.CliModeChangeHandler;
import net.dravevan.core.cli.mode.ModeChangeHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CiscoFirepowerTdmBackupDriver extends CiscoFirepowerBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoFirepowerTdmBackupDriver.class);
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = CiscoFirepowerTdmSpecification.getInstance();

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DEVICE_SPECIFICATION;
    }

    @Override
    protected String backupRetrievalHook(Expect expect,
                                         DevicePromptRegexBuilder prb,
                                         PagingHandler ph,
                                         int maxBackupTimeout,
                                         DiscoveredDeviceInfo device)
            throws IOException {
        StringBuilder sb = new StringBuilder();

        // A mode handler is set up here with the family's enable command and the prompt regexes,
        // because this hook switches to enable mode itself before sending the command.
        CliModeChangeHandler eh = new ModeChangeHandler(expect, device);

        eh.setEnableCommand(DEVICE_SPECIFICATION.getEnableCommand().toString());
        eh.configurePrompts(prb);

        String runConfig;

        eh.switchToEnableMode(device.getRequestId());

        runConfig = "show configuration";
        expect.sendLine(runConfig);

        try {
            // The header is written before reading, but if reading fails the exception below
            // discards the builder, so no partial text is returned.
            sb.append("\n");
            sb.append("# FXOS config\n");
            sb.append("# commands: \"connect fxos\", \"show configuration\"\n");

            String backup = ph.getOutput().getData();

            // The received text loses everything after its last newline, then its first line, then
            // any empty lines, before it is appended.
            backup = CliOutputFormatter.trimEndToLastNewline(backup);
            backup = CliOutputFormatter.trimFirstLine(backup);
            backup = CliOutputFormatter.trimEmptyLines(backup);

            sb.append(backup);
        } catch (UnsupportedCommandException | PermissionDeniedException e) {
            // The exception is rethrown after logging, so the caller sees the failure and the
            // backup job fails.
            log.info("'{}' not supported, or permission denied on '{}', failing backup job", runConfig, device.getAddress());
            throw e;
        }

        return sb.toString();
    }

    @Override
    protected String postFormatHook(String backup, DiscoveredDeviceInfo device) {
        return "# Fire Linux OS config\n" +
                "# commands: \"show running-config\"\n" +
                backup;
    }
}
