/*
 * Recognises Cumulus Linux through ConfigurableCliDiscoveryDriver: phase 1 checks the prompt and
 * looks for the 'Welcome to Cumulus' banner text, and phase 2 reads /etc/lsb-release. A customised
 * result builder then turns the captured release into the model string.
 */
package net.dravevan.core.drivers.vendors.cumulus;

import java.util.regex.MatchResult;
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

public class CumulusLinuxDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CumulusLinuxDiscoveryDriver.class);

    private static final Pattern PHASE1_REGEX = Pattern.compile("Welcome to Cumulus");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CumulusLinuxSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("cat /etc/lsb-release",
                        Matchers.regexp("DISTRIB_ID=\"Cumulus Linux\"(?:\\r\\n|\\n|\\r)DISTRIB_RELEASE=(.+)"), 30)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CUMULUS, DeviceType.CUMULUS_LINUX) {
            @SuppressWarnings("Duplicates")
            @Override
            public String discoveredModel(MatchResult result) {
                // Overrides only the model, prefixing the release with the device type, so a
                // release of 4.1.0 gives the type's string form followed by ' v. 4.1.0'.
                return DeviceType.CUMULUS_LINUX + " v. " + result.group(1);
            }
        };
    }
}
