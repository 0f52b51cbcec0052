/*
 * Identifies Arista EOS switches for ConfigurableCliDiscoveryDriver. Phase 1 checks the prompt and
 * looks for a "last login" banner. Phase 2 runs "show version" without asking for enable and
 * captures the text after a line-leading "Arista ". A SimpleResultBuilder tagged with the Arista
 * vendor and switch type produces the result.
 */
package net.dravevan.core.drivers.vendors.arista;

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

public class AristaEosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(AristaEosDiscoveryDriver.class);

    /**
     * The (?i) flag makes the match case-insensitive, so "Last login" and "LAST LOGIN" both match.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)last login");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AristaEosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 10))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // (?m) lets ^ match at the start of any line. Group 1 runs greedily to the end of that
        // line, because . does not cross line terminators, so "Arista MODELX-48" gives
        // "MODELX-48".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show version", Matchers.regexp("(?m)^Arista (.+)"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ARISTA, DeviceType.ARISTA_SWITCH);
    }
}
