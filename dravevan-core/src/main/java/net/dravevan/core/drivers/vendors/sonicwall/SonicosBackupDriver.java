/*
 * Pulls the current configuration from SonicOS firewalls through the shared CLI backup driver.
 * Before the backup command runs, the post-prompt hook sets the session screen length. It tries a
 * hyphenated command first and falls back to a spaced form when the device reports an invalid
 * command, and either path ends with the prompt consumed. The first line of captured output is
 * stripped, and removing sensitive data is refused.
 */
package net.dravevan.core.drivers.vendors.sonicwall;

import java.io.IOException;

import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonicosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(SonicosBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return SonicosSpecification.getInstance();
    }

    @Override
    protected void postPromptHook(Expect expect, String promptRegex, DiscoveredDeviceInfo device) throws IOException {
        // set the session screen length before pulling the backup
        int size = 100;
        // The size of 100 is sent in both command forms, so changing it affects both attempts.
        expect
                .sendLine("cli screen-length session " + size);

        // Both matchers scan the same output, and the results come back in matcher order. Index 0
        // is the invalid-command pattern and index 1 is the prompt.
        final MultiResult r = expect.expect(Matchers.anyOf(
                Matchers.regexp(CliConstants.INVALID_COMMAND_REGEX),
                new TailingRegexp(promptRegex)));

        /* If the first command form was rejected, wait for the prompt (unless it was already matched)
           and try the alternate command form.
         */

        if (r.getResults().get(0).isSuccessful()) {
            if (!r.getResults().get(1).isSuccessful()) {
                // Waits only when the prompt was not matched together with the error, so the
                // alternate command is sent after the device has returned to its prompt.
                expect.expect(new TailingRegexp(promptRegex));
            }

            // alternate command syntax
            expect
                    .sendLine("cli screen length session " + size);

            // The reply to the alternate form is not inspected. This wait only consumes output up
            // to the prompt, so the backup command starts from the prompt.
            expect.expect(new TailingRegexp(promptRegex));
        }
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .command("show current-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
