/*
 * Identifies Dell OS10 switches and reports them as vendor DELL, type DELL_OS10. Phase 1 checks
 * the prompt and optionally searches for the OS10 identification text. Phase 2 enters enable mode,
 * runs show version, matches a System Type line, and then searches for the same identification
 * text. IDENTIFICATION_REGEX is used by both phases.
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

@Slf4j
public class DellOs10DiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    /**
     * Case-insensitive. Dell, EMC and OS10 must appear in that order, with at least one character
     * between each, and the dot does not cross newlines, so all three must be on one line. For
     * example, "Dell EMC Networking OS10 Enterprise" matches.
     */
    private static final Pattern IDENTIFICATION_REGEX = Pattern.compile("(?i)Dell.+EMC.+OS10");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DellOs10Specification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(
                        Phase1Configuration.P1RegexCheck.find(IDENTIFICATION_REGEX, 30)
                ).build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(
                        Phase2Configuration.P2Check.matchAndFind(
                                "show version",
                                Matchers.regexp("(?i)System Type\\h*:\\h+(.+)"),
                                30,
                                IDENTIFICATION_REGEX
                        )
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The type is fixed, so any device passing both phase 2 steps is reported as DELL_OS10.
        return new SimpleResultBuilder(
                DeviceVendor.DELL, DeviceType.DELL_OS10
        );
    }
}
