/*
 * Identifies Firebrick devices in two phases. Phase 1 scores the prompt and searches the output
 * for a Firebrick banner. Phase 2 runs "show uptime" and expects a version line naming an FB
 * model. Prompt handling comes from FirebrickSpecification, and a successful match yields vendor
 * FIREBRICK and type FIREBRICK through SimpleResultBuilder.
 */
package net.dravevan.core.drivers.vendors.firebrick;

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

public class FirebrickDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(FirebrickDiscoveryDriver.class);

    /**
     * Accepts either "FireBrick" or "Firebrick", an optional colon, then " FB" and at least one
     * more character, for example "FireBrick: FB2900".
     */
    private static final Pattern PHASE1_PATTERN_1 = Pattern.compile("Fire[Bb]rick:? FB.+");
    /**
     * The possessive \d++ takes every digit after "FB", so "Version: FB2900" captures "FB2900",
     * and a line with no digits there does not match.
     */
    private static final Pattern PHASE2_PATTERN_1 = Pattern.compile("Version: (FB\\d++)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FirebrickSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // Prompt potential is 10, and a banner found anywhere in the output adds the weight of 30.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_1, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Matches the output of "show uptime" against the version pattern, with weight 20.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show uptime", Matchers.regexp(PHASE2_PATTERN_1), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.FIREBRICK, DeviceType.FIREBRICK);
    }
}
