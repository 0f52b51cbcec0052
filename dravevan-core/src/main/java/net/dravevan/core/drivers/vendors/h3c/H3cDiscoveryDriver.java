/*
 * Adapts the Comware discovery flow to H3C switches by supplying the phase 1 pattern, the phase 2
 * command and matcher, and a result builder. The builder takes the model text captured by the
 * phase 2 matcher and trims a trailing switch description from it. It then reports vendor H3C and
 * type H3C_SWITCH.
 */
package net.dravevan.core.drivers.vendors.h3c;

import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareDiscoveryDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * H3C Discovery driver implementation
 */
public class H3cDiscoveryDriver extends ComwareDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(H3cDiscoveryDriver.class);

    /**
     * The pattern is case-sensitive and unanchored, so "H3C" anywhere in the phase 1 text counts.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("H3C");

    @Override
    protected Pattern phase1Regex() {
        return PHASE1_REGEX;
    }

    @Override
    protected String phase2Command() {
        return "display version";
    }

    @Override
    protected Matcher phase2Matcher() {
        // Group 1 is greedy, so an optional comma before " uptime" lands inside the group: "H3C
        // X100 Routing Switch, uptime is" gives "X100 Routing Switch,".
        return Matchers.regexp("H3C (.+),? uptime");
    }

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return H3cSpecification.getInstance();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.H3C, DeviceType.H3C_SWITCH) {

            @Override
            public String discoveredModel(MatchResult result) {
                String fullModel = result.group(1);

                // For "X100 Routing Switch,", the lazy group stops at the first space followed by
                // an optional "routing " and then "switch" (case-insensitive), giving "X100"; the
                // leftover comma falls into switch.*. When no such word appears, matches() fails
                // and the full text is returned.
                java.util.regex.Matcher matcher = Pattern.compile("(?i)(.+?) (?:routing )?switch.*").matcher(fullModel);

                if (matcher.matches()) {
                    return matcher.group(1);
                }

                return fullModel;
            }
        };
    }
}
