/*
 * Identifies HPE Virtual Connect devices. Phase 1 scores the prompt and optionally a banner match.
 * Phase 2 runs "show version" and matches the same pattern. One compiled pattern serves both
 * phases, so a change to it affects both. A match is reported as vendor HP with type
 * HPE_VIRTUALCONNECT, using HpeVirtualConnectSpecification for the session.
 */
package net.dravevan.core.drivers.vendors.hp;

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

public final class HpeVirtualConnectDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpeVirtualConnectDiscoveryDriver.class);

    /**
     * Group 1 wraps the whole match. For example, "HPE Virtual Connect Management" is captured
     * entirely: "HPE", one space for ".{1,16}", then "Virtual Connect Management". At least one
     * character must separate "HP"/"HPE" from "Virtual".
     */
    private static final Pattern MATCHER_REGEX = Pattern.compile("(HPE?.{1,16}Virtual ?[Cc]onnect(?: Management)?)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpeVirtualConnectSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt is worth 20 and the banner regex 30. Because the regex is optional, phase 1
        // can still score on the prompt alone when no banner is shown.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(MATCHER_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Reuses MATCHER_REGEX as an expectit matcher on the "show version" output, with weight
        // 30.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show version",
                        Matchers.regexp(MATCHER_REGEX),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.HPE_VIRTUALCONNECT);
    }
}
