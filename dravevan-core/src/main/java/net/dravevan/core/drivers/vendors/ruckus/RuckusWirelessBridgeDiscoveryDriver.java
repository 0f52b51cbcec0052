/*
 * Identifies Ruckus wireless bridges in two phases of the configurable CLI discovery base. Phase 1
 * checks the prompt and treats the identification pattern as optional. Phase 2 runs 'get
 * model-display' and matches the same pattern against its output. A success is reported with the
 * Ruckus vendor and the wireless bridge type.
 */
package net.dravevan.core.drivers.vendors.ruckus;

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

public final class RuckusWirelessBridgeDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(RuckusWirelessBridgeDiscoveryDriver.class);
    /**
     * 'Wireless ' after 'Ruckus' is optional, and group 1 must end in 'wireless bridge' with
     * either case for each first letter. For 'Ruckus Wireless XY 100 Wireless Bridge', group 1 is
     * 'XY 100 Wireless Bridge'; for 'Ruckus XY 100 wireless bridge', it is 'XY 100 wireless
     * bridge'.
     */
    private static final Pattern IDENTIFICATION_REGEX = Pattern.compile("Ruckus (?:[Ww]ireless )?(.+ [Ww]ireless [Bb]ridge)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return RuckusWirelessBridgeSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(IDENTIFICATION_REGEX, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The same pattern serves both phases, so the phase 1 banner text and the 'get
        // model-display' output must share this shape.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("get model-display", Matchers.regexp(IDENTIFICATION_REGEX), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.RUCKUS, DeviceType.RUCKUS_WIRELESS_BRIDGE);
    }
}
