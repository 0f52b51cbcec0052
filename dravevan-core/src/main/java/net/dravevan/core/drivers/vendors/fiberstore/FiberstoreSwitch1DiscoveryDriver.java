/*
 * Specialises the shared Fiberstore discovery driver for switch 1. It swaps in its own
 * specification and a phase 2 check that runs show version in enable mode. Results are reported
 * with vendor Fiberstore and type switch 1. Phase 1 settings are inherited.
 */
package net.dravevan.core.drivers.vendors.fiberstore;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * @see net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitchDiscoveryDriver
 */
public final class FiberstoreSwitch1DiscoveryDriver extends FiberstoreSwitchDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(FiberstoreSwitch1DiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FiberstoreSwitch1Specification.getInstance();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Pairs the version regex with the inherited PHASE2_REGEX. (?m)^(?-m) anchors to a line
        // start beginning FSOS. Group 1 is the text between the first ', ' and the next comma,
        // e.g. 'FSOS x, AB12, y' gives AB12.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show version",
                        Matchers.regexp("(?m)^(?-m)FSOS.*, (.+?),"),
                        30,
                        PHASE2_REGEX)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The type is fixed, so the captured model only names the device.
        return new SimpleResultBuilder(DeviceVendor.FIBERSTORE, DeviceType.FIBERSTORE_SWITCH_1);
    }
}
