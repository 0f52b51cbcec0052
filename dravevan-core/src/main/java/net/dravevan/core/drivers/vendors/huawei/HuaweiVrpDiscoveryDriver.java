/*
 * Identifies Huawei VRP devices. Phase 1 scores the prompt and optionally a password-change
 * notice. Phase 2 runs "display version", matches a Huawei or Quidway model line and also looks
 * for a VRP marker. The driver shares HuaweiH3cVrpSpecification with the other Huawei drivers and
 * builds results with the VRP operating system.
 */
package net.dravevan.core.drivers.vendors.huawei;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of Huawei VRP discovery driver.
 */
final public class HuaweiVrpDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HuaweiVrpDiscoveryDriver.class);

    /**
     * Case-sensitive: "Versatile Routing Platform" or "VRP" anywhere in the output satisfies the
     * extra search done alongside the phase-2 match.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("Versatile Routing Platform|VRP");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HuaweiH3cVrpSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt and the optional password-change notice are each worth 20. The notice is not
        // required, so a prompt alone can score.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(CliConstants.PASSWORD_CHANGE_REGEX, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Because "." does not cross newlines, the capture stays within one line. For example,
        // "Quidway S3928P uptime is 5 weeks" captures "S3928P". A "Huawei" line without " uptime"
        // is skipped rather than joined to a later line.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind("display version",
                        Matchers.regexp("(?i)(?:Huawei|Quidway) (.+?),? uptime"),
                        30,
                        PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new H3cVrpResultBuilder(H3cVrpResultBuilder.OS.VRP);
    }

}
