/*
 * Identifies an OcNOS switch in two phases. Phase one checks the prompt and optionally looks for
 * "OcNOS". Phase two sends "show version", expects a Hardware Model line and also looks for
 * "OcNOS". A match is reported as vendor OCNOS, type OCNOS_SWITCH, using the device spec shared
 * with OcnosBackupDriver.
 */
package net.dravevan.core.drivers.vendors.ocnos;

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

/**
 * NetworkElement discovery driver for IP Infusion OcNOS switches
 */
public class OcnosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(OcnosDiscoveryDriver.class);

    /**
     * Used twice: as phase one's optional find and as the extra find passed to phase two after
     * show version.
     */
    private static final Pattern PHASE1_PATTERN_1 = Pattern.compile("OcNOS");
    /**
     * Possessive .++ takes the rest of the line, since . does not cross line terminators; (?m)
     * lets $ match just before the newline and (?-m) switches that off again. For "Hardware Model:
     * X-100\n", group 1 is "X-100".
     */
    private static final Pattern PHASE2_PATTERN_1 = Pattern.compile("Hardware Model: (.++)(?m)$(?-m)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return OcnosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The "OcNOS" text is only an optional check in this phase, next to the prompt check.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_1, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The show version reply has to satisfy the Hardware Model matcher, and the OcNOS pattern
        // given as the last argument is then searched as well.
        return Phase2Configuration
                .builder()
                .p2check(
                        Phase2Configuration.P2Check.matchAndFind(
                                "show version",
                                Matchers.regexp(PHASE2_PATTERN_1),
                                30,
                                PHASE1_PATTERN_1
                        )
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.OCNOS, DeviceType.OCNOS_SWITCH);
    }

}
