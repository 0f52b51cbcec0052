package net.dravevan.core.drivers.vendors.ubnt;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backup driver for the airMAX, airFiber, ToughSwitch and UniFi types. The backup comes from shell
 * commands run in a hook rather than from a configured command.
 */
public class UbntUniversalBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(UbntUniversalBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return UbntUniversalSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // use a hook as the backup is not a "normal" CLI command execution
        return BackupConfiguration
                .builder()
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The first line of whatever the hook returns is dropped.
        return FormattingConfiguration
                .builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    protected String backupRetrievalHook(final Expect expect,
                                         final DevicePromptRegexBuilder prb,
                                         final PagingHandler ph,
                                         final int maxBackupTimeout,
                                         final DiscoveredDeviceInfo device) throws IOException {

        // tried in order, the first one that succeeds provides the backup
        String[] backupCommands = new String[] {
                "/bin/backupcfg encode",
                "cat /tmp/running.cfg",
                "cat /tmp/system.cfg",
                "cat /var/tmp/system.cfg",
        };

        // The full prompt regex is used so that each command's output ends only at the real
        // prompt.
        String backupString = getBackup(expect, prb.getFullPromptRegex(), maxBackupTimeout, backupCommands);

        if (backupString != null) {
            return backupString;
        }

        // Reached only when every command ended in an error. The backup then fails as an I/O
        // error.
        throw new IOException("Backup file not retrieved by any of the supported mechanisms");
    }

    /**
     * This method will try to execute a list of supplied commands and return with output of the first one to succeed,
     * as indicated by getting the promptRegex instead of any of the error cases.
     *
     * @param expect        ExpectIt instance to use
     * @param promptRegex   prompt of the device
     * @param backupTimeout timeout used when waiting for the output of each command
     * @param backupCommands commands to execute to possibly retrieve the backup
     * @return whatever the first successful execution returned (empty string if nothing is returned) or
     * null if all the supplied commands result in an error
     */
    private String getBackup(Expect expect, String promptRegex, int backupTimeout, String[] backupCommands) throws IOException {
        for (String command : backupCommands) {
            // Each command is sent only after the previous command's prompt has been consumed.
            // Otherwise stale output could be read as this command's result.
            expect.sendLine(command);

            MultiResult mr = expect
                    .withTimeout(backupTimeout, TimeUnit.MILLISECONDS)
                    .expect(Matchers.anyOf(
                            Matchers.regexp(CliConstants.INVALID_COMMAND_REGEX),
                            Matchers.regexp(CliConstants.PERMISSION_DENIED_REGEX),
                            // case insensitive, so that "Command Not Found" also matches
                            Matchers.regexp("(?i).+: .+: (?:no such file|not found)"),
                            new TailingRegexp(promptRegex)
                    ));

            // The indexes follow the anyOf order: 0 invalid command, 1 permission denied, 2
            // missing file or command, 3 prompt. Reordering the matchers breaks these lookups.
            boolean gotError = mr.getResults().get(0).isSuccessful()
                    || mr.getResults().get(1).isSuccessful()
                    || mr.getResults().get(2).isSuccessful();

            // An error wins even if the prompt matched too. The follow-up wait uses the session's
            // default timeout, because withTimeout returns a separate instance.
            if (!gotError) {
                // Text before the prompt is returned as the backup, even when it is empty.
                return mr.getResults().get(3).getBefore();
            } else if (!mr.getResults().get(3).isSuccessful()){
                // we have an error, but we haven't got prompt back yet -> need to re-expect the prompt
                expect.expect(new TailingRegexp(promptRegex));
            }
        }

        // Also returned for an empty command array, since the loop never runs.
        return null;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
