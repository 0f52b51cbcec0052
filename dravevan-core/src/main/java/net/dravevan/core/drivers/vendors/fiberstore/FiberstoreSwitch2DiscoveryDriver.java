/*
 * Specialises the shared Fiberstore discovery driver for switch 2. It uses its own specification
 * and a phase 2 show version check run in enable mode. Results are reported as vendor Fiberstore,
 * type switch 2. Phase 1 settings are inherited.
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
public final class FiberstoreSwitch2DiscoveryDriver extends FiberstoreSwitchDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(FiberstoreSwitch2DiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FiberstoreSwitch2Specification.getInstance();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 starts a line with optional letters and at least one digit, then lazily runs up
        // to ' Software, Version', with S and V in either case. For example, 'AB1234 software,
        // version' gives AB1234. A line with no digit before that text does not match.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show version",
                        Matchers.regexp("(?m)^(?-m)([a-zA-Z]*?\\d++.*?) [Ss]oftware, [Vv]ersion"),
                        20,
                        PHASE2_REGEX)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The type is fixed; the captured group only supplies the model.
        return new SimpleResultBuilder(DeviceVendor.FIBERSTORE, DeviceType.FIBERSTORE_SWITCH_2);
    }
}
