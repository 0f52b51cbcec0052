/*
 * Shares the discovery phases between both controller CLI versions, while subclasses add the
 * logger, specification and result builder. Phase 1 checks the prompt with a potential of 20 and
 * adds an optional "Last login" check. Phase 2 enters enable mode, runs "show version", matches an
 * ArubaOS model line and uses PHASE2_REGEX as the find pattern.
 */
package net.dravevan.core.drivers.vendors.aruba;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovery logic implementation for Aruba Wifi Controller devices (CLI v.1 and v.2)
 * <p>
 * This class holds the implementation of discovery steps that are shared between
 * ArubaWifiController1DiscoveryDriver and ArubaWifiController2DiscoveryDriver classes.
 */

abstract class ArubaWifiControllerDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ArubaWifiControllerDiscoveryDriver.class);

    /**
     * The pattern is case-insensitive and needs some text both before and after "from" on the same
     * line.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)Last login:.+from.+");

    private static final Pattern PHASE2_REGEX = Pattern.compile("Aruba Operating System");

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The last-login line is added as an optional check with a value of 10, alongside the
        // prompt check.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 10))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The matcher captures a 7 followed by digits after "MODEL: ", with an optional "Aruba"
        // prefix, and needs a closing parenthesis, comma or space right after the number. For
        // example, "MODEL: Aruba7010)" captures "7010".
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show version",
                        Matchers.regexp("(?i)ArubaOS.+MODEL: (?:Aruba)?(7\\d+)[), ]"),
                        30,
                        PHASE2_REGEX))
                .build();
    }
}
