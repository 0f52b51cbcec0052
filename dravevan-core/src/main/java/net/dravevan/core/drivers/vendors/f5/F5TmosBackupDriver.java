/*
 * Backs up F5 TMOS devices in enable mode. It sends list, answers the display-all question, and
 * collects the paged text through the supplied PagingHandler. It then quits the pager and waits
 * for the full prompt. Formatting later drops the first line, and sensitive-data stripping is
 * refused.
 */
package net.dravevan.core.drivers.vendors.f5;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.interaction.CliGrabResult;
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
 * Backup driver that retrieves the configuration through the paginated 'list' output.
 *
 * @see net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver
 */
public class F5TmosBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(F5TmosBackupDriver.class);
    /**
     * The item count varies, hence \d+; e.g. 'Display all 842 items? (y/n)'.
     */
    private static final Pattern SHOW_BACKUP = Pattern.compile("Display all \\d+ items\\? \\(y\\/n\\)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return F5TmosSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .build();
    }

    @Override
    protected String backupRetrievalHook(Expect expect, DevicePromptRegexBuilder prb, PagingHandler ph, int maxBackupTimeout, DiscoveredDeviceInfo device) throws IOException {
        expect.sendLine("list");
        // Blocks until the buffer ends with that question, so y is sent only after it has been
        // printed.
        expect.expect(new TailingRegexp(SHOW_BACKUP));
        // send, not sendLine: the answer is a single key with no newline.
        expect.send("y");

        final CliGrabResult grabResult = ph.getOutput();
        // The error names (END), the line matched by the specification's extra termination
        // pattern. Output that stops for any other reason fails the backup instead of returning
        // partial data.
        if (!grabResult.isExtraTerminationMatched()) {
            throw new IOException("Backup sequence issue, did not receive '(END)'");
        }

        // q leaves the pager that is still showing (END).
        expect.send("q");

        // Consumes output up to the full prompt, so the session sits at the command line before
        // the data is returned.
        expect.expect(new TailingRegexp(prb.getFullPromptRegex()));

        return grabResult.getData();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Drops the first line of the grabbed data.
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, whatever the input.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
