/*
 * Backs up a Nomadix AG by walking its menu CLI. It opens the system menu and reads viewcurrent,
 * sends "b", opens the configuration menu and reads summary. It then cleans each output and joins
 * the two under ## headers. The device spec, a default BackupConfiguration and a '#' strip pattern
 * are passed to the shared ConfigurableCliBackupDriver base, whose formatBackup is called on each
 * section. preFormatHook cuts text at the banner that NomadixAgDiscoveryDriver.PHASE1_REGEX
 * matches, and sensitive-data stripping is refused.
 */
package net.dravevan.core.drivers.vendors.nomadix;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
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
 * Backup driver for Nomadix AG series access gateways
 *
 */
public class NomadixAgBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(NomadixAgBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return NomadixAgSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Built with defaults only; the commands for this family are sent step by step in
        // backupRetrievalHook instead of being set here.
        return BackupConfiguration
                .builder()
                .build();
    }

    @Override
    protected String backupRetrievalHook(final Expect expect, final DevicePromptRegexBuilder prb, final PagingHandler ph,
                                         final int maxBackupTimeout, final DiscoveredDeviceInfo device) throws IOException {

        final StringBuilder sb = new StringBuilder();

        // Each menu step waits on this prompt regex from the prompt builder, so a command is not
        // sent before the previous one has returned to the prompt.
        final TailingRegexp prompt = new TailingRegexp(prb.getFullPromptRegex());
        
        expect.sendLine("system");
        expect.expect(prompt);

        // system->viewcurrent
        expect.sendLine("viewcurrent");
        // There is no prompt wait after viewcurrent; its text is collected through the paging
        // handler's output, and only after that is "b" sent and the prompt awaited.
        String viewcurrent = ph.getOutput().getData();

        expect.sendLine("b");
        expect.expect(prompt);

        // configuration->summary
        expect.sendLine("configuration");
        expect.expect(prompt);

        // summary is read the same way as viewcurrent, through the paging handler, and it is the
        // last command sent, so no prompt wait follows it.
        expect.sendLine("summary");
        String summary = ph.getOutput().getData();

        // clean up before writing
        viewcurrent = CliOutputFormatter.normalizeLineEndings(viewcurrent);
        // Both sections go through the same three steps in the same order; normalizing line
        // endings first means the shared formatter and the empty-line trim see a single
        // line-ending style.
        viewcurrent = super.formatBackup(viewcurrent, device); // call shared formatter
        viewcurrent = CliOutputFormatter.trimEmptyLines(viewcurrent);

        summary = CliOutputFormatter.normalizeLineEndings(summary);
        summary = super.formatBackup(summary, device); // call shared formatter
        summary = CliOutputFormatter.trimEmptyLines(summary);

        // Layout: a three-line ## header naming the menu path, a blank line, the viewcurrent
        // section, three newlines, then the second header and the summary; nothing is appended
        // after the summary.
        sb.append("##").append("\n");
        sb.append("## ").append("system->viewcurrent").append("\n");
        sb.append("##").append("\n\n");
        // backup output from system->viewcurrent starts here
        sb.append(viewcurrent);
        sb.append("\n\n\n");
        sb.append("##").append("\n");
        sb.append("## ").append("configuration->summary").append("\n");
        sb.append("##").append("\n\n");
        // backup output from configuration->summary starts here
        sb.append(summary);

        return sb.toString();
    }

    @Override
    protected String preFormatHook(final String backup) {
        // Only the first match counts, since find is called once. Example: in "cfg\n----AG 2400
        // v8.5----\nmore", the text from the banner line's start onward is dropped, leaving
        // "cfg\n"; with no match the backup is returned unchanged.
        final Matcher m = NomadixAgDiscoveryDriver.PHASE1_REGEX.matcher(backup);

        final boolean bannerFound = m.find();
        if(bannerFound) {
            // keep only what precedes the banner match
            return backup.substring(0, m.start());
        }

        return backup;
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The shared formatting is given a stripUpTo pattern of a single '#'.
        return FormattingConfiguration
                .builder()
                .stripUpTo(Pattern.compile("#"))
                .build();
    }

    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Throws on every call, whatever the input, so callers must handle
        // UnsupportedSensitiveDataStrippingException for this family.
        throw new UnsupportedSensitiveDataStrippingException();
    }

}
