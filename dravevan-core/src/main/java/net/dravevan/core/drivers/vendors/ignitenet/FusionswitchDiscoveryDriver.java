/*
 * Identifies a Fusionswitch device in two phases for the configurable discovery base class. Phase
 * one checks the prompt and searches early output for a CLI-session line. Phase two enters enable
 * mode and runs show system to read the system description. A match is reported as vendor
 * IGNITENET and type IGNITENET_FUSIONSWITCH. Prompts and enable handling come from the shared
 * FusionswitchSpecification.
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

public class FusionswitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(FusionswitchDiscoveryDriver.class);

    /**
     * (?i) makes the match case-insensitive, and .+ needs at least one character between "with"
     * and "opened", so "cli session with admin opened" matches.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)CLI session with.+opened");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FusionswitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 10))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // \h+ allows one or more spaces or tabs on each side of the colon, and the group captures
        // the rest of the line, so "System Description :  X" yields X.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match("show system",
                        Matchers.regexp("System Description\\h+:\\h+(.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.IGNITENET, DeviceType.IGNITENET_FUSIONSWITCH);
    }

}
