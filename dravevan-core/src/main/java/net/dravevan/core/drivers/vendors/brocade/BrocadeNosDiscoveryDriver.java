/*
 * Identifies a Brocade NOS switch in two CLI phases and reports it with a fixed vendor and type.
 * Phase 1 checks the prompt and optionally searches for the operating-system banner text. Phase 2
 * enters enable mode and runs "show chassis". The model comes from the chassis name in that
 * output.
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

public class BrocadeNosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(BrocadeNosDiscoveryDriver.class);
    /**
     * Used only in phase 1, as an optional find, so a device without this banner can still pass on
     * its prompt.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Brocade Network Operating System");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return BrocadeNosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The banner search is optional, so it is not required for phase 1 to succeed.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The optional non-capturing "BR-" prefix is skipped, so "Chassis Name:  BR-ABC" gives
        // group 1 "ABC". Without that prefix the whole rest of the line is captured. Unlike the
        // other checks, this one does not also search for a vendor name.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match(
                        "show chassis",
                        Matchers.regexp("Chassis Name:\\h+(?:BR-)?(.+)"),
                        20
                ))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.BROCADE, DeviceType.BROCADE_NOS);
    }
}
