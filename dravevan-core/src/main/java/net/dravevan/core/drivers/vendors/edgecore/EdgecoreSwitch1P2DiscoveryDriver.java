/*
 * Phase-2 discovery driver for EDGECORE_SWITCH_1, built on EdgecoreSwitchP2DiscoveryDriver. It
 * overrides phase 1 to check only the prompt, with a potential of 20. It reports results with
 * vendor EDGECORE and the fixed type EDGECORE_SWITCH_1, and takes its prompts from
 * EdgecoreSwitch1Specification.
 */
package net.dravevan.core.drivers.vendors.edgecore;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public final class EdgecoreSwitch1P2DiscoveryDriver extends EdgecoreSwitchP2DiscoveryDriver {

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return EdgecoreSwitch1Specification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // This uses the same potential as EdgecoreSwitchP1DiscoveryDriver but omits its
        // CLI-session regex, and the Switch2 counterpart uses 10 here.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.EDGECORE, DeviceType.EDGECORE_SWITCH_1);
    }
}
