/*
 * Configures discovery of Planet devices through ConfigurableCliDiscoveryDriver in three parts.
 * The first phase checks the prompt. The second phase enters enable and configure modes and runs
 * show info. A result builder then turns the model read from the Model name line into a device
 * type, chosen by the model's prefix.
 */
package net.dravevan.core.drivers.vendors.planet;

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

public class PlanetDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(PlanetDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return PlanetSpecification.getInstance();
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
        // The regex needs at least one horizontal space after Model name: and captures the rest of
        // that line, because the dot stops at a newline; for "Model name:   X-100" the group is
        // X-100.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .requiresConfigure(true)
                .p2check(Phase2Configuration.P2Check.match("show info", Matchers.regexp("Model name:\\h+(.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.PLANET, null) {

            @Override
            public DeviceType discoveredType(final String model) {
                // matches must fit the whole string, so a model needs one of the four prefixes
                // plus at least one more character: VC-1 gives PLANET_DSLAM, while a bare IDL or
                // any other name falls through to PLANET_SWITCH.
                if (model.matches("IDL.+|VC.+|VFL.+|XDL.+")) {
                    return DeviceType.PLANET_DSLAM;
                }
                return DeviceType.PLANET_SWITCH;
            }
        };
    }
}
