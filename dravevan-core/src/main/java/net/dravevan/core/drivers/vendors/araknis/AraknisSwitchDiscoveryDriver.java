/*
 * Identifies Araknis switches for ConfigurableCliDiscoveryDriver. Phase 1 relies only on the
 * prompt check, with no text pattern. Phase 2 enters enable mode, runs "show lldp local-device"
 * and reads the model out of the System Description line. A SimpleResultBuilder tagged with the
 * Araknis vendor and switch type produces the result.
 */
package net.dravevan.core.drivers.vendors.araknis;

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
 * Araknis discovery driver.
 *
 */
public class AraknisSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(AraknisSwitchDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AraknisSwitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // No optionalRegex is set, so phase 1 has only the prompt check to decide on.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Enable is needed before the LLDP command. The lazy group 1 stops at the first space or
        // comma, or otherwise at the end of the input. For "System Description : Araknis X1, build
        // 2", group 1 is "X1".
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match(
                        "show lldp local-device",
                        Matchers.regexp("System Description\\h+:\\h+Araknis (.+?)(?:[ ,].+|$)"),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ARAKNIS, DeviceType.ARAKNIS_SWITCH);
    }
}
