/*
 * Identifies Calix E7 devices by filling in the hooks of ConfigurableCliDiscoveryDriver. Phase 1
 * checks the prompt, and phase 2 sends "show system" and looks for an E7 equipment type. Matching
 * devices are reported as vendor CALIX and type CALIX_E7.
 */
package net.dravevan.core.drivers.vendors.calix;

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

public class CalixE7DiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CalixE7DiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CalixE7Specification.getInstance();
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
        // The regex needs "Equipment type", horizontal space, a colon and at most one space, then
        // captures text starting with "E7". For example, "Equipment type : E7-2" captures "E7-2",
        // while an equipment type not starting with E7 fails.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "show system",
                        Matchers.regexp("Equipment type\\h+:\\h?(E7.*)"),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The vendor and type are fixed, so the result builder does not inspect what the regex
        // captured.
        return new SimpleResultBuilder(DeviceVendor.CALIX, DeviceType.CALIX_E7);
    }
}
