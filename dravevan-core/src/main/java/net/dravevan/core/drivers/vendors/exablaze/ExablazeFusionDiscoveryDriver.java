/*
 * Configures the shared two-phase CLI discovery flow for Exablaze Fusion switches. Phase 1 weighs
 * the prompt that was received. Phase 2 runs show version without entering configure mode and
 * looks for a hardware type line that contains FSN. A matching device is reported through a
 * SimpleResultBuilder with the Exablaze vendor and the switch type.
 */
package net.dravevan.core.drivers.vendors.exablaze;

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

public class ExablazeFusionDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ExablazeFusionDiscoveryDriver.class);

    /**
     * \h+ allows any horizontal whitespace before the colon, and group 1 takes the rest of the
     * line, which must contain FSN with at least one character on each side; for example 'Hardware
     * type   : X FSN Y' matches, but a value that ends in FSN does not.
     */
    private static final Pattern PHASE2_PATTERN = Pattern.compile("Hardware type\\h+: (.+FSN.+)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExablazeFusionSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt check here carries a potential of 10, half of the 20 that the show version
        // check in phase 2 carries.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .requiresConfigure(false)
                .p2check(Phase2Configuration.P2Check.match("show version", Matchers.regexp(PHASE2_PATTERN), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.EXABLAZE, DeviceType.EXABLAZE_SWITCH);
    }

}
