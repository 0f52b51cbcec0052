/*
 * Recognises EdgeSwitch and EdgePoint devices for ConfigurableCliDiscoveryDriver. Phase 1 relies
 * on the prompt alone. Phase 2 runs show version and captures a model that begins with ES or EP.
 * The result builder turns that model into one of two device types.
 */
package net.dravevan.core.drivers.vendors.ubnt;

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

public class UbntEdgeswitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(UbntEdgeswitchDiscoveryDriver.class);

    /**
     * Passed to the phase 2 check together with the model matcher; because it is an alternation,
     * either product word satisfies it.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("EdgeSwitch|EdgePoint");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return UbntEdgeswitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(20)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration
                .builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show version",
                        Matchers.regexp("Machine Model\\.+\\h*(ES.+|EP.+)"),
                        30,
                        PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The type is null here because discoveredType is overridden below to choose it per model.
        return new SimpleResultBuilder(DeviceVendor.UBIQUITI, null) {
            @Override
            public DeviceType discoveredType(String model) {
                // The prefix test is case sensitive: 'EP-R6' gives UBNT_EP, while 'ES-8-150W' and
                // anything else fall through to UBNT_ES.
                if (model.startsWith("EP")) {
                    return DeviceType.UBNT_EP;
                }

                return DeviceType.UBNT_ES;
            }
        };
    }
}
