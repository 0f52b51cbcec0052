/*
 * Identifies Turris devices for the configurable CLI discovery flow. Phase 1 scores the prompt
 * plus an optional BusyBox banner, and phase 2 reads the device tree model and requires a Turris
 * name. A match yields a result with the Turris vendor and the TURRIS_OS type. No enable step is
 * requested, which fits a specification that has no enable mode.
 */
package net.dravevan.core.drivers.vendors.turris;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public class TurrisLinuxDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Pattern PHASE1_PATTERN_1 = Pattern.compile("BusyBox");

    /**
     * Matches 'Turris' or 'turris', a space and the rest of that line; for the model text 'Turris
     * ABC' the group captures 'Turris ABC'.
     */
    private static final Pattern PHASE2_PATTERN_1 = Pattern.compile("([Tt]urris .+)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return TurrisLinuxSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_1, 10))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "cat /sys/firmware/devicetree/base/model && echo",
                        Matchers.regexp(PHASE2_PATTERN_1),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.TURRIS, DeviceType.TURRIS_OS);
    }
}
