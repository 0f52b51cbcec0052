/*
 * Identifies NX-OS devices. Phase one checks the prompt and, as an optional check, looks for
 * 'Cisco Nexus Operating System'. Phase two matches 'show version' output in which the line after
 * 'Hardware' names 'cisco' and two words. An anonymous result builder splits those two words into
 * a family word, kept in a field, and a model. discoveredModel must run before discoveredType,
 * because type stays null until then.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Discovery driver for Cisco NX-OS devices
 */
public class CiscoNxosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoNxosDiscoveryDriver.class);

    private static final Pattern PHASE1_REGEX = Pattern.compile("[Cc]isco Nexus Operating System");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoNxosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 captures the two words after 'cisco' on the line following 'Hardware' (colon
        // optional, any line ending). For example, 'cisco Nexus9000 C93180YC-EX chassis' gives
        // 'Nexus9000 C93180YC-EX'.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show version", Matchers.regexp("[Hh]ardware:?(?:\\r\\n|\\n|\\r).*[Cc]isco (.+? .+?) "), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new ResultBuilder() {

            // Family name taken from the first word of the model, set in discoveredModel
            String type;

            @Override
            public DeviceVendor discoveredVendor() {
                return DeviceVendor.CISCO;
            }

            @Override
            public DeviceType discoveredType(String model) {
                // A family word starting with 'Nexus' or 'nexus' gives CISCO_NEXUS, one starting
                // with 'MDS' gives CISCO_MDS, and any other gives CISCO_NXOS.
                if (type.matches("[Nn]exus.*")) {
                    return DeviceType.CISCO_NEXUS;
                } else if (type.matches("MDS.*")) {
                    return DeviceType.CISCO_MDS;
                } else {
                    return DeviceType.CISCO_NXOS;
                }
            }

            @Override
            public String discoveredModel(MatchResult result) {
                // With the example group, part1 is 'Nexus9000' and part2 is 'C93180YC-EX'.
                String[] captured = result.group(1).split(" ");

                String part1 = captured[0].trim();
                String part2 = captured[1].trim();

                type = part1;

                // If part2 is not 'chassis' or a parenthesis, it is returned only when optional
                // letters or hyphens are followed by a digit: 'C93180YC-EX' passes. Otherwise the
                // digits onward of part1 are used, so 'Nexus9000 chassis' gives '9000'. 'Unknown'
                // covers every failed case.
                if (!part2.toLowerCase().startsWith("chassi") && !part2.startsWith("(")) {
                    if (part2.matches("^[a-zA-Z-]*\\d+.*")) return part2;

                } else {
                    Matcher m = Pattern.compile(".+?(\\d+.*)").matcher(part1);
                    if (m.matches()) return m.group(1);
                }

                return "Unknown";
            }
        };
    }
}
