/*
 * Backs up a Ruckus access point by running its CLI command by command and joining each output
 * under a '# command' header, because no single dump command is used here. backup first learns the
 * prompt and then switches to the caller's timeout. Next it runs a fixed list of general 'get'
 * commands, then parses 'get wlanlist' to find interfaces that are up, and runs five per-interface
 * commands for each one. formatCliOutput cleans each command's output before it is appended, and
 * formatBackup later only trims empty lines.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.CliOutputGrabber;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.ErrorLog;

public final class RuckusApBackupDriver implements CliBackupDriver {
    private static final Logger log = LoggerFactory.getLogger(RuckusApBackupDriver.class);
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = RuckusApSpecification.getInstance();

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        return DEVICE_SPECIFICATION.getCompatibleDeviceTypes();
    }

    @Override
    public TextBackupResult backup(Expect expect, int maxBackupTimeout, DiscoveredDeviceInfo device, String initialData) {
        // The learner reads live output on the same Expect session to build the full prompt regex
        // from the AP family's base prompt.
        final DevicePromptRegexBuilder prb = LearningPromptRegexBuilder.builder()
                .basePrompt(DEVICE_SPECIFICATION.getBasePrompt())
                .expect(expect)
                .build();
        try {
            // Sending an empty line makes the device print a fresh prompt for the learner to read.
            expect.sendLine();
            final String prompt = prb.learnAndGetFullPromptRegex();
            log.debug("Got device prompt on '{}'", device.getAddress());

            // The prompt is learned under the session's existing timeout; only the later reads use
            // maxBackupTimeout, in milliseconds. withTimeout returns a new Expect, so the grabber
            // below must be built from this reassigned variable to get that timeout.
            expect = expect.withTimeout(maxBackupTimeout, TimeUnit.MILLISECONDS);

            // The grabber reads up to the learned prompt regex, so each getOutput call after a
            // sendLine returns that one command's output.
            final CliOutputGrabber og = CliOutputGrabber.builder()
                    .expect(expect)
                    .promptRegex(prompt)
                    .build();

            final StringBuilder sb = new StringBuilder();

            final String[] generalCommands = new String[]{
                    "get device-name",
                    "get ipaddr wan",
                    "get ipv6addr wan",
                    "get vlan",
                    "get snmp",
                    "get snmpv3"
            };

            for (final String command : generalCommands) {
                expect.sendLine(command);
                // If a general command raises UnsupportedCommandException, its whole section,
                // header included, is left out, and the remaining commands still run.
                try {
                    String output = og.getOutput().getData();
                    output = formatCliOutput(output);
                    // Each section is laid out as '# <command>', a newline, the cleaned output,
                    // then a newline.
                    sb.append("# ").append(command).append("\n").append(output).append("\n");
                } catch (UnsupportedCommandException e) {
                    //ignore
                }
            }

            // Run on its own because its raw output is needed below to find the wireless
            // interfaces.
            expect.sendLine("get wlanlist");
            String data = og.getOutput().getData();
            String formatted = formatCliOutput(data);
            sb.append("# get wlanlist").append("\n").append(formatted).append("\n");

            // Matching runs on the raw output, not the formatted copy. A row needs text,
            // whitespace, 'up', whitespace, 'AP', whitespace, then a name starting with 'wlan'
            // followed by whitespace and more text. For 'svc0   up   AP   wlan0
            // 00:11:22:33:44:55', group 1 is 'wlan0'. Because '.' stops at line ends, each row is
            // matched on its own, and rows without 'up' and 'AP' are skipped.
            final Matcher matcher = Pattern.compile(".+\\h+up\\h+AP\\h+(wlan.+?)\\h+.+").matcher(data);
            final List<String> wirelessInterfaces = new ArrayList<>();
            while (matcher.find()) {
                wirelessInterfaces.add(matcher.group(1));
            }

            final String[] wlanCommands = new String[]{
                    "get channel",
                    "get ssid",
                    "get encryption",
                    "get passphrase",
                    "get dvlan"
            };

            for (final String wirelessInterface : wirelessInterfaces) {
                for (String command : wlanCommands) {
                    // Appending the interface gives, for example, 'get ssid wlan0'; the full
                    // string is also the section header, so each interface's values are labelled
                    // separately. If no interface matched, this loop adds nothing.
                    command = command + " " + wirelessInterface;
                    expect.sendLine(command);

                    String output = og.getOutput().getData();
                    output = formatCliOutput(output);
                    sb.append("# ").append(command).append("\n").append(output).append("\n");
                }
            }

            // Reached only when every read succeeded; the text is returned before formatBackup is
            // applied.
            return TextBackupResult.builder()
                    .backup(sb.toString())
                    .build();
        } catch (IOException e) {
            // Any IOException while sending or reading throws away everything gathered so far and
            // reports a device interaction error instead.
            log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            return TextBackupResult.builder()
                    .unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR)
                    .build();
        }
    }

    /**
     * The order matters. Line endings are normalized first so the multiline '^...$' pattern sees
     * plain line breaks, and empty lines are trimmed last so the lines blanked by the OK
     * replacement are removed too.
     */
    private String formatCliOutput(String output) {
        output = CliOutputFormatter.normalizeLineEndings(output);
        output = CliOutputFormatter.deduplicateLineTermination(output);
        output = CliOutputFormatter.trimFirstLine(output);
        // Blanks whole lines that are 'OK' or 'OK' plus exactly one character, such as 'OK.'. A
        // line 'OK done' is kept.
        output = output.replaceAll("(?m)^OK.?$", "");
        output = CliOutputFormatter.trimEmptyLines(output);
        return output;
    }

    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo device) {
        // Each command's output was already cleaned in backup, so only empty lines are removed
        // here.
        rawBackup = CliOutputFormatter.trimEmptyLines(rawBackup);
        return rawBackup;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Sensitive-data stripping is not offered for access points; every call throws.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
