/*
 * Recognises ExtremeXOS switches. Phase 1 scores the prompt and optionally finds the word
 * "ExtremeXOS". Phase 2 runs "show switch" and captures the rest of the "System Type:" line. A
 * recognised device is reported as vendor EXTREME, type EXTREME_XOS.
 */
package net.dravevan.core.drivers.vendors.extreme;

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

public class ExtremeXosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ExtremeXosDiscoveryDriver.class);

    /**
     * This is a case-sensitive substring, so "extremexos" would not match.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("ExtremeXOS");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExtremeXosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt check carries 10, and the optional "ExtremeXOS" find carries 30.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // " +" accepts only spaces, not tabs. "System Type:      X440G2-48p" captures
        // "X440G2-48p", and the check carries 20.
        return Phase2Configuration
                .builder()
                .p2check(Phase2Configuration.P2Check.match("show switch",
                        Matchers.regexp("System Type: +(.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.EXTREME, DeviceType.EXTREME_XOS);
    }
}
