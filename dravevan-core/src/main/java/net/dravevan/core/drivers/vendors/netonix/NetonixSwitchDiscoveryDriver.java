/*
 * Lets the inherited two-phase discovery driver recognise a Netonix switch. Phase one checks the
 * prompt, and phase two runs "show status" and matches the model line. Results are reported with a
 * fixed vendor and type.
 */
package net.dravevan.core.drivers.vendors.netonix;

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

public class NetonixSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(NetonixSwitchDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return NetonixSwitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder().checkPrompt(true).promptPotential(10).build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {

        // Only models beginning with "WS-" match, and group 1 captures from "WS-" to the end of
        // the line; for example, "Model:  WS-ABC" yields "WS-ABC".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show status",
                        Matchers.regexp("Model:\\h+(WS-.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Vendor and type stay the same whatever model phase two finds.
        return new SimpleResultBuilder(DeviceVendor.NETONIX, DeviceType.NETONIX_SWITCH);
    }
}
