/*
 * Recognizes the HorizonCompactSpecification family in two phases through
 * ConfigurableCliDiscoveryDriver. Phase 1 checks only the prompt; phase 2 runs "get system
 * summary" and matches a multi-line summary. The result builder is a SimpleResultBuilder subclass
 * that maps the captured text onto one of two model names instead of using the text as is.
 */
package net.dravevan.core.drivers.vendors.dragonwave;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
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

public class HorizonCompactP2DiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HorizonCompactP2DiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HorizonCompactSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // No regex is configured, so phase 1 rests on the prompt check alone.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // With (?s) the pattern spans lines and needs "fcc", "frequency", "dBm", "horizon" (either
        // case of h) and "ssh", in that order; the (?i) placed before Ssh makes only that last
        // part case-insensitive. Because .+ is greedy, group 1 runs from the last matching
        // "horizon" to shortly before the last "ssh". It can therefore cover several lines, and
        // the optional PLUS group does not limit it.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "get system summary",
                        Matchers.regexp("(?s).+fcc.+[Ff]requency.+dBm.+([Hh]orizon.+(?:PLUS|[Pp]lus)?).+(?i)Ssh"),
                        20
                ))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.DRAGONWAVE, DeviceType.DRAGONWAVE_HORIZON_COMPACT) {
            @Override
            public String discoveredModel(MatchResult result) {
                Matcher m = Pattern.compile("(?i)horizon.+plus").matcher(result.group(1));
                if (m.find()) {
                    return "Horizon Compact+";
                } else {
                    return "Horizon Compact";
                }
            }
        };
    }
}
