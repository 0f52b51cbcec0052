/*
 * Identifies variant 2 SMB switches in two phases. Phase 1 checks the prompt. Phase 2 enters
 * enable mode, runs "show version", captures the model number and also checks the output against
 * PHASE2_REGEX. A positive result is reported as CISCO / CISCO_SMB_VAR2 through
 * SimpleResultBuilder.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class CiscoSmb2DiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoSmb2DiscoveryDriver.class);
    /**
     * Ignores case and needs "Cisco", "switch" and "software" in that order. Because . does not
     * cross newlines, all three must appear on the same line.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("(?i)Cisco.+switch.+software");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoSmb2Specification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(
                        true
                )
                .promptPotential(
                        10
                )
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Phase 2 needs enable mode. In the model regex, the label "Model Number" and its colon
        // are matched in any case, but (?-i) makes the S[EFGX]{1,3} prefix case-sensitive. The
        // possessive .++ then takes the rest of the line. For example, "model number  : SG1-8P"
        // captures "SG1-8P". The third argument here is 30, against 20 in the variant 1 checks.
        return Phase2Configuration.builder()
                .requiresEnable(
                        true
                )
                .p2check(
                        Phase2Configuration.P2Check.matchAndFind(
                                "show version",
                                Matchers.regexp("(?i)Model Number\\h*?: +?(?-i)(S[EFGX]{1,3}.++)"),
                                30,
                                PHASE2_REGEX
                        )
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Every match from this driver is labelled with the vendor CISCO and the type
        // CISCO_SMB_VAR2.
        return new SimpleResultBuilder(
                DeviceVendor.CISCO,
                DeviceType.CISCO_SMB_VAR2
        );
    }
}
