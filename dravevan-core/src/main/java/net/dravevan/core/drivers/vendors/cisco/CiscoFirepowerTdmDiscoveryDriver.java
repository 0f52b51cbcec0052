/*
 * Discovers Cisco Firepower TDM devices through the inherited Firepower discovery flow. It scores
 * a 'Cisco FirePOWER' banner in phase 1, checks for the same text in phase 2, and reports the
 * Cisco vendor with the Fire OS TDM device type.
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

public final class CiscoFirepowerTdmDiscoveryDriver extends CiscoFirepowerDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(CiscoFirepowerTdmDiscoveryDriver.class);

    /**
     * Case-insensitive, so 'Cisco Firepower' in any capitalisation matches; it serves as both a
     * phase 1 pattern and the phase 2 check.
     */
    private static final Pattern FIREPOWER_REGEX = Pattern.compile("(?i)Cisco FirePOWER");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoFirepowerTdmSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The inherited help-banner pattern is weighted 10 and the product name 20.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 10))
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(FIREPOWER_REGEX, 20))

                .build();
    }

    @Override
    Pattern getP2CheckRegex() {
        return FIREPOWER_REGEX;
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CISCO, DeviceType.CISCO_FIREPOWER_FIRE_OS_TDM);
    }
}
