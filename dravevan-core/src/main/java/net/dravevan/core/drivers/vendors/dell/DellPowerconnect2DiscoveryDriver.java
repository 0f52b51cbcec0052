/*
 * Identifies the second switch variant over the CLI in two phases. Phase 1 checks the prompt.
 * Phase 2 enters enable mode, runs "show system", captures the model from a "Machine Type:" line,
 * and also requires the family name, in any letter case, somewhere in the output. Prompts, paging
 * and mode commands come from the shared variant 2 specification, and the result carries a fixed
 * vendor and type.
 */
package net.dravevan.core.drivers.vendors.dell;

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

/**
 * Identifies Dell PowerConnect switches of variant 2. The reported type is always
 * DELL_POWERCONNECT_VAR2.
 */
@Slf4j
public class DellPowerconnect2DiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    /**
     * Case-insensitive, so "PowerConnect" and "Powerconnect" both pass.
     */
    private static final Pattern PHASE2_PATTERN = Pattern.compile("(?i)PowerConnect");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DellPowerconnect2Specification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    /**
     * Group 1 takes the rest of the "Machine Type:" line after the family word and its horizontal
     * spaces, because '.' stops at a line break. The leading (?m)^ ties the field to the start of
     * a line, and (?-m) switches multiline off again for the rest of the pattern.
     */
    @Override
    protected Phase2Configuration phase2Configuration() {
        // The colon must follow "Machine Type" directly, so the dotted "show version" layout of the
        // third variant does not match. "Machine Type: PowerConnect 6248" gives "6248".
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(
                        Phase2Configuration.P2Check.matchAndFind(
                                "show system",
                                Matchers.regexp("(?m)^(?-m)Machine Type:\\h+(?:Dell )?PowerConnect\\h+(.+)"),
                                30,
                                PHASE2_PATTERN
                        )
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.DELL, DeviceType.DELL_POWERCONNECT_VAR2);
    }
}
