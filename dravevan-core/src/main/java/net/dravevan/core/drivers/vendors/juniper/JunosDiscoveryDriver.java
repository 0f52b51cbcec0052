/*
 * Describes how the generic CLI discovery driver recognises a Junos device. Phase 1 checks the
 * prompt and searches for a dashed banner such as "--- JUNOS 1". Phase 2 enters enable mode, runs
 * `show version`, matches a Model line and also looks for a JUNOS software marker. Results go
 * through a builder fixed to the Juniper vendor and Junos type.
 */
package net.dravevan.core.drivers.vendors.juniper;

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

public class JunosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(JunosDiscoveryDriver.class);

    private static final Pattern PHASE1_REGEX = Pattern.compile("-+ JUNOS \\d");
    /**
     * Case-insensitive; it matches "JUNOS OS", or "JUNOS" followed later on the same line by
     * "software", such as "JUNOS Base OS Software Suite".
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("(?i)JUNOS(?:.+software| OS)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return JunosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version",
                        Matchers.regexp("Model:\\h*(.+)"), 30,
                        PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.JUNIPER, DeviceType.JUNIPER_JUNOS);
    }

}
