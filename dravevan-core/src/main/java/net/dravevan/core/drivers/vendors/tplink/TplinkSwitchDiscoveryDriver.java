/*
 * Identifies TP-Link switches for the configurable CLI discovery flow. Phase 1 scores the login
 * prompt, and phase 2 enters enable mode and looks for the hardware version line in the system
 * info output. A match yields a result with the TP-Link vendor and switch device type.
 */
package net.dravevan.core.drivers.vendors.tplink;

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
 * TP-Link Switch discovery driver implementation
 */
@Slf4j
public class TplinkSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return TplinkSwitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match(
                        "show system-info",
                        Matchers.regexp("Hardware Version\\h+\\-\\h+(.+?)(?: \\d+\\.\\d+)?\\s"),
                        20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.TPLINK, DeviceType.TPLINK_SWITCH);
    }
}
