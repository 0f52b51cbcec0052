/*
 * Backs up RouterOS devices over the CLI by replacing the default retrieval with an export command
 * and then cleaning the captured text. The base driver calls backupRetrievalHook to fetch the raw
 * output. preFormatHook drops timestamped echo log lines. The formatting configuration strips up
 * to '#' and removes discarded-message notices. The full prompt regex from the shared
 * specification marks where each command's output ends.
 */
package net.dravevan.core.drivers.vendors.mikrotik;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.Result;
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

public class MikrotikRosBackupDriver extends ConfigurableCliBackupDriver {
    private static final Logger log = LoggerFactory.getLogger(MikrotikRosBackupDriver.class);

    /**
     * Removes whole lines shaped like '12:04:33 echo: text', newline included. The (?m) lets ^
     * match at each line start, and the (?-m) right after it turns multiline off for the rest of
     * the pattern.
     */
    private static final Pattern TERMINAL_ECHO_REMOVAL_REGEX =
        Pattern.compile("(?m)^(?-m)\\d{1,2}:\\d{1,2}:\\d{1,2}\\h{1,5}echo ?:\\h{1,5}.+\\n");

    /**
     * Passed to stripUpTo in formattingConfiguration.
     */
    private static final Pattern STRIP_BACKUP_UP_TO = Pattern.compile("#");

    // Match " (x messages discarded)", remove.
    private static final Pattern MESSAGES_DISCARDED_REGEX = Pattern.compile(" *+\\(\\d++ message.+?discarded\\) *+\\n");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return MikrotikRosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // An empty builder: retrieval is done entirely in backupRetrievalHook, so no command is
        // configured here.
        return BackupConfiguration.builder().build();
    }

    @Override
    protected String backupRetrievalHook(final Expect expect,
                                         final DevicePromptRegexBuilder prb,
                                         final PagingHandler ph,
                                         final int maxBackupTimeout,
                                         final DiscoveredDeviceInfo device) throws IOException {
        // The full prompt regex serves as the tail marker that ends each export's output.
        String promptRegex = prb.getFullPromptRegex();
        String command = "/export compact";

        // export the config
        expect.sendLine(command);
        // Consumes the echoed command so the prompt match that follows starts after it, leaving
        // only the export text in getBefore().
        expect.expect(Matchers.contains(command));

        // get result
        Result result = expect.withTimeout(maxBackupTimeout, TimeUnit.MILLISECONDS).expect(new TailingRegexp(promptRegex));

        // fall back to a plain export if the "compact" keyword is not supported
        if (CliConstants.INVALID_COMMAND_REGEX.matcher(result.getBefore()).find()) {
            // The assignment inside the log call switches command to '/export' before it is
            // resent, so one variable drives both the message and the retry.
            log.debug("'{}' not supported on '{}', falling back to '{}'", command, device.getAddress(), (command = "/export"));
            expect.sendLine(command);
            expect.expect(Matchers.contains(command));

            // The retry gets the full maxBackupTimeout again, so the worst case is roughly twice
            // that timeout. If the plain export also fails, its output is returned unchanged.
            result = expect.withTimeout(maxBackupTimeout, TimeUnit.MILLISECONDS).expect(new TailingRegexp(promptRegex));
        }

        // Everything read before the trailing prompt, which is the export output.
        return result.getBefore();
    }

    @Override
    protected String preFormatHook(String backup) {
        // Deletes every matching echo line; a backup with none comes back unchanged.
        return TERMINAL_ECHO_REMOVAL_REGEX.matcher(backup).replaceAll("");
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
            .stripUpTo(STRIP_BACKUP_UP_TO)
            .findRegex(MESSAGES_DISCARDED_REGEX)
            .replaceWith("")
            .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Sensitive-data stripping is not offered for RouterOS, so every call throws.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
