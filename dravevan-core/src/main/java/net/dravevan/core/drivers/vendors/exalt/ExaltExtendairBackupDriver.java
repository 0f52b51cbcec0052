/*
 * Backs up an Exalt ExtendAir device by stepping through its numbered text menu. backup first
 * checks that the initial data already shows the base prompt. It then walks the menu one key at a
 * time with sendSequence. For each section, getConfig presses 1, captures the text shown before
 * the next prompt, cleans it and appends it under a heading. Each key sequence depends on the menu
 * that the previous step left open, so the sections must stay in this order. Stripping sensitive
 * data is refused.
 */
package net.dravevan.core.drivers.vendors.exalt;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.Result;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.ErrorLog;

public class ExaltExtendairBackupDriver implements CliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ExaltExtendairBackupDriver.class);

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = ExaltExtendairSpecification.getInstance();

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        return DEVICE_SPECIFICATION.getCompatibleDeviceTypes();
    }

    @Override
    public TextBackupResult backup(Expect expect, int maxBackupTimeout, DiscoveredDeviceInfo device, String initialData) {
        String promptRegex = DEVICE_SPECIFICATION.getBasePrompt().getPromptRegex();
        StringBuilder sb = new StringBuilder();

        // find() succeeds when the prompt appears anywhere in initialData, not only at its end; if
        // it is absent, no key is sent and a device interaction error is returned.
        if (Pattern.compile(promptRegex).matcher(initialData).find()) {
            log.debug("Got device prompt on '{}'", device.getAddress());
            try {
                sb.append("General settings:\n");
                // The digits go one key press at a time, so '21' is two presses; the same sequence
                // reaches different menus at different points, as 0031 before System and again
                // before VLAN shows.
                sendSequence("21", expect, promptRegex);
                getConfig(expect, sb, promptRegex, false);

                sb.append("NTP settings:\n");
                sendSequence("02", expect, promptRegex);
                getConfig(expect, sb, promptRegex, false);

                sb.append("SNMP settings:\n");
                sendSequence("03", expect, promptRegex);
                // tabConfig true indents each non-blank line with a tab; the SNMP, Ethernet, VLAN,
                // Rate Limiting, QoS and ACS sections are indented and the others are not.
                getConfig(expect, sb, promptRegex, true);

                sb.append("System settings:\n");
                sendSequence("0031", expect, promptRegex);
                getConfig(expect, sb, promptRegex, false);

                sb.append("Ethernet settings:\n");
                sendSequence("021", expect, promptRegex);
                getConfig(expect, sb, promptRegex, true);

                sb.append("VLAN settings:\n");
                sendSequence("0031", expect, promptRegex);
                getConfig(expect, sb, promptRegex, true);

                sb.append("Rate Limiting settings:\n");
                sendSequence("02", expect, promptRegex);
                getConfig(expect, sb, promptRegex, true);

                sb.append("QoS settings:\n");
                sendSequence("03", expect, promptRegex);
                getConfig(expect, sb, promptRegex, true);

                sb.append("ACS settings:\n");
                sendSequence("04", expect, promptRegex);
                getConfig(expect, sb, promptRegex, true);

                sb.append("Syslog settings:\n");
                sendSequence("05", expect, promptRegex);
                getConfig(expect, sb, promptRegex, false);

                // Sent after the last section; its output is not captured into the backup.
                sendSequence("000", expect, promptRegex);

                return TextBackupResult.builder()
                        .backup(sb.toString())
                        .build();
            } catch (IOException e) {
                // An IOException from any send or expect ends the whole backup, and the sections
                // already collected in sb are dropped.
                log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
                return TextBackupResult.builder().unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR).build();
            }
        } else {
            log.warn("Unable to download backup from '{}' - prompt not received!", device.getAddress());
            return TextBackupResult.builder().unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR).build();
        }
    }

    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo device) {
        // Only line endings and empty lines are handled here; no pagination cleanup is applied,
        // and the specification declares that paging is not used.
        rawBackup = CliOutputFormatter.normalizeLineEndings(rawBackup);
        rawBackup = CliOutputFormatter.trimEmptyLines(rawBackup);
        return rawBackup;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }

    private void sendSequence(String sequence, Expect expect, String prompt) throws IOException {
        char[] chars = sequence.toCharArray();
        for (char c : chars) {
            // Waiting for the prompt after every key keeps each press in step with the menu; an
            // empty sequence sends nothing and waits for nothing.
            expect.send(String.valueOf(c));
            expect.expect(new TailingRegexp(prompt));
        }
    }

    private void getConfig(Expect expect, StringBuilder sb, String prompt, boolean tabConfig) throws IOException {
        expect.send("1");
        Result r = expect.expect(new TailingRegexp(prompt));
        // getBefore holds everything received before the matched prompt, including the echoed key
        // and the menu, which the replacements below strip.
        String config = r.getBefore();
        // \r is received from Exalt ExtendAir when sending '1' to get the config backup. Remove the extra \r to transform to Linux line endings.
        config = config.replace("\r", "");
        // Used to filter out the additional "1" character that we send to get the config output.
        config = config.replaceAll("^1\\n\\n", "");
        // Used to filter out the main menu that we receive after the command "1" received the config.
        config = config.replaceAll("(?sm)^1\\. .+\\n0\\. .+$", "");

        if (tabConfig) {
            // split drops trailing empty strings and each kept line gets one newline, so 'a\n\nb'
            // becomes '\ta\n\n\tb\n'; text made only of newlines splits to nothing and becomes
            // empty.
            String[] split = config.split("\\n");
            StringBuilder localSb = new StringBuilder();

            for (String s : split) {
                if (!s.trim().isEmpty()) {
                    localSb.append("\t");
                }

                localSb.append(s);
                localSb.append("\n");
            }

            config = localSb.toString();
        }

        sb.append(config);

        // A newline is added unless sb already ends with a blank line, so sections are separated
        // by one empty line; sb always holds at least the heading here, so the substring is in
        // range.
        if (!sb.substring(sb.length() - 2).equals("\n\n")) {
            sb.append("\n");
        }
    }
}
