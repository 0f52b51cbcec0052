/*
 * Recognises a Cisco ASA during discovery. Phase 1 scores the login prompt and the CLI help
 * banner. Phase 2 runs 'show version', captures the hardware model and confirms the product name.
 * Matching devices are reported with the Cisco vendor and the ASA device type.
 */
package net.dravevan.core.drivers.vendors.cisco;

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

public class CiscoAsaDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(CiscoAsaDiscoveryDriver.class);

    /**
     * Matches the help hint the CLI prints, such as "'?' for a list of available commands"; the
     * dots on either side of the question mark accept any quote character.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile(".\\?. for a? ?list of available commands");
    private static final Pattern PHASE2_REGEX = Pattern.compile("(?i)Cisco Adaptive Security Appliance");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoAsaSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 10))

                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // From 'Hardware:   ASA5516, 8192 MB RAM' the capture is 'ASA5516'. An FPR model needs a
        // hyphen, as in 'FPR-2110, '. The lazy group stops at the first comma followed by a space,
        // and the output must also contain the product name.
        return Phase2Configuration
                .builder()
                .requiresEnable(requiresEnable())
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version",
                        Matchers.regexp("[Hh]ardware:\\s+(ASA.+?|FPR.*-.+?), "),
                        30,
                        PHASE2_REGEX))

                .build();
    }

    /**
     * Return true if device requires enable mode to run discovery phases
     */
    protected boolean requiresEnable() {
        // Read while the phase 2 configuration is built, so a subclass that overrides this changes
        // whether enable mode is entered before 'show version'.
        return false;
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CISCO, DeviceType.CISCO_ASA);
    }
}
