/*
 * Backs up a Cisco ASA over an interactive CLI session, with enable mode required by the backup
 * configuration. The retrieval hook first reads 'show mode'. In multiple-context mode it switches
 * to the system context and reads the system configuration. It then finds every context and its
 * config-url in that configuration and reads each file, joining formatted sections under '#'
 * headers. In single mode it returns the raw running configuration and leaves formatting to
 * formatBackup, which passes text that already carries context headers through unchanged.
 * Sensitive values are redacted with the shared Cisco patterns.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.Result;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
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

public class CiscoAsaBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoAsaBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoAsaSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration
                .builder()
                .requiresEnable(true)
                .build();
    }

    @Override
    protected String backupRetrievalHook(Expect expect,
                                         DevicePromptRegexBuilder prb,
                                         PagingHandler ph,
                                         int maxBackupTimeout,
                                         DiscoveredDeviceInfo device)
            throws IOException {

        // Wraps the full prompt regex from the builder; each expect call with it waits until a
        // command's output reaches the prompt.
        final TailingRegexp prompt = new TailingRegexp(prb.getFullPromptRegex());

        expect.sendLine("show mode");

        Result r = expect.expect(prompt);

        // The text before the prompt is the 'show mode' output. Any occurrence of "multiple"
        // selects the multi-context path; anything else falls through to the single-context
        // retrieval at the end.
        if (r.getBefore().contains("multiple")) {
            log.debug("ASA '{}' in multi context mode", device.getAddress());

            final List<String> contexts = new ArrayList<>();
            final List<String> configUrls = new ArrayList<>();

            // The system configuration that lists all contexts is read from the system context, so
            // the session switches there first and consumes the prompt before the next command.
            expect.sendLine("changeto system");
            expect.expect(prompt);

            expect.sendLine("more system:running-config");

            // Each section is formatted here rather than later, because formatBackup returns any
            // text containing a context header unchanged.
            String backup = ph.getOutput().getData();

            backup = CliOutputFormatter.normalizeLineEndings(backup);
            backup = super.formatBackup(backup, device);
            backup = CliOutputFormatter.trimEmptyLines(backup);

            backup = "#\n" +
                    "# Context 'system'\n" +
                    "# Config file 'system:running-config'\n" +
                    "#\n" +
                    backup + "\n";

            // A line 'context admin' yields 'admin', and a line '  config-url disk0:/admin.cfg'
            // yields 'disk0:/admin.cfg'. Context names must start at column zero, while config-url
            // lines may be indented.
            Matcher contextMatcher = Pattern.compile("(?m)^context (.+)$").matcher(backup);
            Matcher configUrlMatcher = Pattern.compile("(?m)^\\h*config-url (.+)$").matcher(backup);

            while (contextMatcher.find()) {
                contexts.add(contextMatcher.group(1));
            }

            while (configUrlMatcher.find()) {
                configUrls.add(configUrlMatcher.group(1));
            }

            // Contexts and URLs are paired by position, so the i-th name labels the file fetched
            // from the i-th config-url. Unequal counts would misalign them, so the whole backup
            // fails instead. Zero contexts gives a backup of the system section alone.
            if (contexts.size() != configUrls.size()) {
                throw new IOException("Number of found contexts and context config-urls was different");
            }

            StringBuilder sb = new StringBuilder(backup);

            for (int i = 0; i < contexts.size(); i++) {
                // Each context file is read with 'more', formatted like the system section and
                // appended under its own header, in the order the contexts appear.
                expect.sendLine("more " + configUrls.get(i));

                String contextBackup = ph.getOutput().getData();

                contextBackup = CliOutputFormatter.normalizeLineEndings(contextBackup);
                contextBackup = super.formatBackup(contextBackup, device);
                contextBackup = CliOutputFormatter.trimEmptyLines(contextBackup);

                contextBackup = "#\n" +
                        "# Context '" + contexts.get(i) + "'\n" +
                        "# Config file '" + configUrls.get(i) + "'\n" +
                        "#\n" +
                        contextBackup + "\n";

                sb.append(contextBackup);
            }

            return sb.toString();

        } else {
            log.debug("ASA '{}' in single context mode", device.getAddress());
        }

        // Single-context path: if the device rejects 'more system:running-config' with
        // UnsupportedCommandException, 'show running-config' is sent instead. The text is
        // formatted later by formatBackup.
        try {
            expect.sendLine("more system:running-config");
            return ph.getOutput().getData();

        } catch (UnsupportedCommandException ignored) {
            expect.sendLine("show running-config");
            return ph.getOutput().getData();
        }
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // Formatting strips the output up to a '!' pattern and replaces any line that is exactly
        // ': end' with nothing.
        return FormattingConfiguration
                .builder()
                .stripUpTo(Pattern.compile("!"))
                .findRegex(Pattern.compile("(?m)^: end$"))
                .replaceWith("")
                .build();
    }

    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo device) {
        // Multi-context output was already formatted section by section and is recognised by its
        // "# Context '" header, so it is returned as is rather than formatted a second time.
        if (rawBackup.contains("# Context '")) {
            return rawBackup;
        }

        return super.formatBackup(rawBackup, device);
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        String securedBackup = rawBackup;

        // Patterns run in order, each on the previous result. Every pattern needs a capturing
        // group 1, which is kept before '-REDACTED-'. For example, a match whose group 1 is
        // 'enable password ' becomes 'enable password -REDACTED-'.
        for (Pattern p : CiscoSensitiveDataPatterns.getInstance()) {
            Matcher m = p.matcher(securedBackup);
            securedBackup = m.replaceAll("$1-REDACTED-");
        }

        return securedBackup;
    }
}
