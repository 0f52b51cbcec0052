/*
 * Recognises Cisco FXOS chassis during discovery. Phase 1 scores the prompt and a banner naming
 * Cisco, FirePOWER and FX-OS in that order. Phase 2 runs 'show chassis detail', captures the model
 * and checks for 'Cisco FirePOWER' in the output. Matching devices are reported with the Cisco
 * vendor and the Firepower device type.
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

public final class CiscoFxosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(CiscoFxosDiscoveryDriver.class);

    /**
     * Needs the three words in order, with at least one character between each. 'Cisco Firepower
     * Extensible Operating System (FX-OS)' matches, as does 'FXOS' without the hyphen, in any
     * letter case.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)Cisco.+FirePOWER.+FX-?OS");
    private static final Pattern PHASE2_REGEX = Pattern.compile("(?i)Cisco FirePOWER");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoFxosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The banner is weighted 30 here, more than either phase 1 pattern in the ASA threat
        // defense or TDM drivers.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))

                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // From 'Model: FPR-9K-SM-24' the capture is everything after the spaces up to the end of
        // the line, 'FPR-9K-SM-24'. No enable requirement is set, unlike the ASA discovery driver.
        return Phase2Configuration
                .builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind("show chassis detail",
                        Matchers.regexp("[Mm]odel:\\h+(.+)"),
                        30,
                        PHASE2_REGEX))

                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CISCO, DeviceType.CISCO_FIREPOWER);
    }
}
