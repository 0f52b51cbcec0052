/*
 * Identifies wireless LAN controllers in two phases. Phase 1 checks the prompt with a potential of
 * 20. Phase 2 runs "show sysinfo" and captures the product name. It shares the WLC specification
 * with the backup driver and reports CISCO / CISCO_WLC through SimpleResultBuilder.
 */
package net.dravevan.core.drivers.vendors.cisco;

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

public class CiscoWlcDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoWlcDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoWlcSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // This sets promptPotential to 20, where both SMB drivers use 10.
        return Phase1Configuration.builder()
                .checkPrompt(
                        true
                )
                .promptPotential(
                        20
                )
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The product name is whatever follows the dot leader and one horizontal space, up to the
        // end of the line. For example, "Product Name........ Controller X" captures "Controller
        // X". Unlike the SMB checks, there is no model-prefix filter, so any non-empty name
        // passes.
        return Phase2Configuration.builder()
                .p2check(
                        Phase2Configuration.P2Check.match(
                                "show sysinfo",
                                Matchers.regexp("Product Name\\.+\\h(.+)"),
                                20
                        )
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Every match from this driver is labelled with the vendor CISCO and the type CISCO_WLC.
        return new SimpleResultBuilder(
                DeviceVendor.CISCO,
                DeviceType.CISCO_WLC
        );
    }
}
