/*
 * Describes how the configurable CLI discovery driver recognises a GCOM switch in two phases.
 * Phase 1 checks the login prompt. Phase 2 runs "show system", captures the product name and also
 * looks for the PHASE2_REGEX text. The result builder then tags a match with the GCOM vendor and
 * the switch type, and all prompts come from the shared GcomSwitchSpecification instance.
 */
package net.dravevan.core.drivers.vendors.gcom;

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

/**
 * GCOM Switch discovery driver implementation
 */
public class GcomSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(GcomSwitchDiscoveryDriver.class);

    /**
     * The dots are escaped, so only this exact dotted sequence matches, not arbitrary characters
     * in the dot positions.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("1\\.3\\.6\\.1\\.4\\.1\\.13464");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return GcomSwitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {

        // The prompt is checked with a potential of 10; how that number is scored is left to the
        // base driver.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {

        // The regex is case-insensitive and multiline. For the line "Product Name   : ABC-24, rev
        // 2", group 1 is "ABC-24", because the lazy group stops at the first space or comma; with
        // neither, it runs to the end of the line. The value 30 is passed to matchAndFind
        // alongside PHASE2_REGEX.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show system",
                        Matchers.regexp("(?im)^product name\\h+:\\h+(.+?)(?:[ ,].+|$)"),
                        30,
                        PHASE2_REGEX)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.GCOM, DeviceType.GCOM_SWITCH);
    }
}
