/*
 * Discovers Cisco ASA threat defense devices through the inherited Firepower discovery flow,
 * supplying its own specification, phase 1 scoring, phase 2 check pattern and result device type.
 */
package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.Pattern;

import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public final class CiscoAsaTdDiscoveryDriver extends CiscoFirepowerDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(CiscoAsaTdDiscoveryDriver.class);

    /**
     * Used twice: as a phase 1 optional pattern and as the text the phase 2 check looks for. Any
     * letter case of 'cisco asa' matches.
     */
    private static final Pattern ASATD_REGEX = Pattern.compile("(?i)Cisco ASA");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoAsaTdSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The inherited help-banner pattern is weighted 10 and a 'Cisco ASA' hit 20, so the
        // product name counts for more than the generic banner.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 10))
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(ASATD_REGEX, 20))

                .build();
    }

    @Override
    Pattern getP2CheckRegex() {
        return ASATD_REGEX;
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CISCO, DeviceType.CISCO_ASA_FIREPOWER_TD);
    }
}
