/*
 * Identifies a Brocade FOS switch over the CLI and turns the numeric switch type it reports into a
 * model name. Phase 1 checks only the prompt. Phase 2 runs "switchShow" without enable mode and
 * captures the integer part of the "switchType" field. The result builder passes that number to
 * FosSwitchTypeTranslator.
 */
package net.dravevan.core.drivers.vendors.brocade;

import java.util.regex.MatchResult;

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

public class BrocadeFosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(BrocadeFosDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return BrocadeFosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 takes only the digits before an optional decimal part. For example, "switchType:
        // 66.1" captures "66". The \h+ accepts spaces or tabs after the colon.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "switchShow",
                        Matchers.regexp("switchType:\\h+(\\d+)(?:\\.\\d*)?"),
                        20
                ))
        .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Vendor and type are fixed. Only the model is derived, by overriding discoveredModel.
        return new SimpleResultBuilder(DeviceVendor.BROCADE, DeviceType.BROCADE_FOS) {
            @Override
            public String discoveredModel(MatchResult result) {
                // Example: group "66" is parsed to 66 and becomes "5100 switch", and an unmapped
                // number becomes "Unknown". A digit run too large for an int makes parseInt throw
                // NumberFormatException.
                return FosSwitchTypeTranslator.getSwitchName(Integer.parseInt(result.group(1)));
            }
        };
    }
}
