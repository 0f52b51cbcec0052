/*
 * Identifies Brocade IronWare-family devices over the CLI and sorts them into ICX, MLXe, NetIron,
 * TurboIron or FastIron by the model text. Phase 1 checks only the prompt. Phase 2 enters enable
 * mode, runs "show version", captures a model with a three-way regex and also looks for one of
 * three vendor names. The result builder keeps the vendor fixed and picks the type from the
 * captured model string.
 */
package net.dravevan.core.drivers.vendors.brocade;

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

public class IronwareIcxMlxeDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(IronwareIcxMlxeDiscoveryDriver.class);

    /**
     * Any one of the three names is enough, so output carrying any of these brandings is accepted
     * by the vendor check.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("Foundry|Brocade|Ruckus");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return IronwareIcxMlxeSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Each alternative has its own capture group. The first takes a model after "HW" or
        // "System" up to the next space when more text follows. The second takes it to the end of
        // the line. The third takes an MLXe chassis name up to " (". For example, "Chassis: MLXe
        // 4-slot (x)" gives group 3 "MLXe 4-slot".
        return Phase2Configuration
                .builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show version",
                        Matchers.regexp("(?:HW|System).+?((?:ICX|NetIron|TurboIron|FESX|FWSX|FSX|FGS|FWS|FLS|CX|SX|GS|LS|WS).+?) .+" +
                                "|(?:HW|System).+?((?:ICX|NetIron|TurboIron|FESX|FWSX|FSX|FGS|FWS|FLS|CX|SX|GS|LS|WS).+)" +
                                "|Chassis: (MLXe ?.*?) \\("),
                        30,
                        PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The type argument is null because discoveredType below computes the type from the model.
        return new SimpleResultBuilder(DeviceVendor.BROCADE, null) {
            @Override
            public DeviceType discoveredType(String model) {

                // The checks run in order, and the first match wins. For example, "NetIron
                // MLXe-16" contains both MLXe and NetIron, but returns BROCADE_MLXE because MLXe
                // is tested first. Any model matching none of the four returns BROCADE_FASTIRON. A
                // null model throws NullPointerException.
                if (model.contains("ICX")) {

                    return DeviceType.BROCADE_ICX;

                } else if (model.contains("MLXe")) {

                    return DeviceType.BROCADE_MLXE;

                } else if (model.contains("NetIron")) {

                    return DeviceType.BROCADE_NETIRON;

                } else if (model.contains("TurboIron")) {

                    return DeviceType.BROCADE_TURBOIRON;

                } else {

                    return DeviceType.BROCADE_FASTIRON;
                }
            }
        };
    }
}
