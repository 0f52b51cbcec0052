/*
 * Backs up a Calix E7 by running a fixed list of show commands over an expectit session and
 * joining their outputs into one text document. It sends a blank line, learns the prompt from the
 * CalixE7Specification prompts, and then sends each command in turn. A PagingHandler reads each
 * reply through any paging until the prompt returns. Each cleaned reply is added under a "#
 * command" header. Any IOException abandons the whole run and returns only an error. formatBackup
 * tidies line endings later, and stripping of sensitive data is refused.
 */
package net.dravevan.core.drivers.vendors.calix;

import java.io.IOException;
import java.util.Set;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.PagingHandler;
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

public class CalixE7BackupDriver implements CliBackupDriver {

    private final static Logger log = LoggerFactory.getLogger(CalixE7BackupDriver.class);

    /**
     * This is the only source for the prompts, paging regex, paging limit and compatible types
     * that the driver uses.
     */
    private final static DeviceFamilySpecification DEVICE_SPECIFICATION = CalixE7Specification.getInstance();

    /**
     * Commands run in this array order, and each one becomes its own section in that order, so
     * adding or moving an entry changes the layout of the backup text.
     */
    private final static String[] BACKUP_COMMANDS = {
            "show access-identifier-profile",
            "show avo-cfg",
            "show backplane-link",
            "show bw-profile",
            "show class-map",
            "show cos-queue-cfg",
            "show dhcp-cfg",
            "show dhcp-svc-prof",
            "show dial-plan",
            "show dot1x-cfg",
            "show dot1x-profile",
            "show dscp-map",
            "show dsl-bond-interface",
            "show dsl-coefficient",
            "show dsl-config",
            "show dsl-port-gos",
            "show dsl-template",
            "show dsl-vectoring-group",
            "show dsl-vectoring-ports",
            "show erps-domain",
            "show eth-gos",
            "show eth-mirror",
            "show eth-oam-cc",
            "show eth-oam-cfg",
            "show eth-oam-lb",
            "show eth-oam-lt",
            "show eth-sec-profile",
            "show eth-svc-name",
            "show ffp-group",
            "show frame-measure-profile",
            "show g8032-ring",
            "show h248-gw",
            "show h248-gw-profile",
            "show igmp-profile",
            "show ip-host",
            "show ip-precedence-map",
            "show l2cp-filter",
            "show l2cp-range",
            "show license",
            "show mcast-map",
            "show mcast-profile",
            "show mcast-white-list",
            "show meg",
            "show mep",
            "show mgcp-profile",
            "show mgmt-cfg",
            "show mip",
            "show mvr-profile",
            "show ntp",
            "show ont-config",
            "show ont-eth-gos",
            "show ont-pwe3-profile",
            "show ont-pwe3-svc-gos",
            "show ont-t1-gos",
            "show policy-map",
            "show pon-cos-cfg",
            "show pon-us-cos-prof",
            "show pppoe-profile",
            "show radius-cfg",
            "show rg-mgmt-profile",
            "show rstp",
            "show sip-gw-profile",
            "show sip-rmt-cfg-profile",
            "show svc-match-list",
            "show svc-tag-action",
            "show syslog-server",
            "show t1-pwe3-profile",
            "show tag-action",
            "show tdm-gw-profile",
            "show timezone",
            "show timing",
            "show user",
            "show vcc-port",
            "show vlan",
            "show vlan-ip-host"
    };

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        // Delegates to the specification, so the driver accepts only the types listed there, which
        // is CALIX_E7 alone.
        return DEVICE_SPECIFICATION.getCompatibleDeviceTypes();
    }

    @Override
    public TextBackupResult backup(Expect expect, int maxBackupTimeout, DiscoveredDeviceInfo device, String initialData) {
        StringBuilder sb = new StringBuilder();
        DevicePromptRegexBuilder prb = LearningPromptRegexBuilder.builder()
                .basePrompt(DEVICE_SPECIFICATION.getBasePrompt())
                .enabledPrompt(DEVICE_SPECIFICATION.getEnabledPrompt())
                .modePrompt(DEVICE_SPECIFICATION.getModePrompt())
                .configurePrompt(DEVICE_SPECIFICATION.getConfigurePrompt())
                .expect(expect).build();

        try {
            // Sends an empty line so the device prints a fresh prompt for
            // learnAndGetFullPromptRegex to read before any command is sent.
            expect.sendLine();

            String prompt = prb.learnAndGetFullPromptRegex();
            log.debug("Got device prompt on '{}'", device.getAddress());

            // The learned prompt regex marks where a command's output ends, and the spec's
            // pagination regex and limit control the paging.
            PagingHandler ph = PagingHandler.builder()
                    .expect(expect)
                    .promptRegex(prompt)
                    .paginationRegex(DEVICE_SPECIFICATION.getPaginationRegex())
                    .pagingLimit(DEVICE_SPECIFICATION.getPagingLimit()).build();

            for (String command : BACKUP_COMMANDS) {
                // Each command is sent only after the previous reply has been read through to the
                // prompt, so replies never mix.
                expect.sendLine(command);
                String response = ph.getOutput().getData();
                // String.replace is a literal replacement, not a regex one, so only "--MORE--"
                // followed by exactly eight spaces is removed; this is the same text the
                // specification's remover names.
                response = response.replace("--MORE--        ", "");
                // Drops the first line of each reply, so the section body begins with the line
                // after it, and the command name appears only in the header below.
                response = CliOutputFormatter.trimFirstLine(response);
                response = CliOutputFormatter.trimEmptyLines(response);

                // Example: "show ntp" becomes "# show ntp\n", then the cleaned reply, then
                // "\n\n\n", so the sections are separated by blank lines.
                sb.append("# ");
                sb.append(command);
                sb.append("\n");
                sb.append(response);
                sb.append("\n");
                sb.append("\n");
                sb.append("\n");
            }

            // A backup is returned only after every command in the array has been answered.
            return TextBackupResult.builder()
                    .backup(sb.toString())
                    .build();

        } catch (IOException e) {
            // The builder's partial text is discarded, and the result carries only
            // DEVICE_INTERACTION_ERROR.
            log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            return TextBackupResult.builder()
                    .unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR)
                    .build();
        }
    }

    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo device) {
        // Line endings are normalised first, so trimEmptyLines sees one kind of line break.
        rawBackup = CliOutputFormatter.normalizeLineEndings(rawBackup);
        rawBackup = CliOutputFormatter.trimEmptyLines(rawBackup);

        return rawBackup;
    }

    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Throws on every input, so no stripped copy of an E7 backup can be produced.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
