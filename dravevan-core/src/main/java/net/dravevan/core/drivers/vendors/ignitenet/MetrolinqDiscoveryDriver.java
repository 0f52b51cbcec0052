/*
 * Identifies a Metrolinq device for the configurable discovery base class. Phase one checks the
 * prompt and searches early output for PHASE1_REGEX. Phase two queries hardware values with acc hw
 * get commands. A match is reported as vendor IGNITENET and type IGNITENET_METROLINQ, with prompt
 * details coming from MetrolinqSpecification.
 */
package net.dravevan.core.drivers.vendors.ignitenet;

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

public class MetrolinqDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(MetrolinqDiscoveryDriver.class);

    /**
     * Unlike the Fusionswitch phase-one pattern, this one has no (?i) flag, so the match is
     * case-sensitive.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("HeliOS");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return MetrolinqSpecification.getInstance();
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
        // No requiresEnable is set here, in line with the specification's
        // supportsEnableMode(false). Three checks are registered, each capturing the rest of the
        // line after a key and an equals sign. MODEL=(.+) and Model=(.+) are case-sensitive, so
        // they are distinct patterns.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("acc hw get PRODUCT_MODEL",
                        Matchers.regexp("MODEL=(.+)"), 20))
                .p2check(Phase2Configuration.P2Check.match("acc hw get Model",
                        Matchers.regexp("Model=(.+)"), 20))
                .p2check(Phase2Configuration.P2Check.match("acc hw get product_name",
                        Matchers.regexp("product_name=(.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.IGNITENET, DeviceType.IGNITENET_METROLINQ);
    }
}
