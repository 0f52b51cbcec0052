/*
 * Discovers Dell devices running FTOS or RTOS and picks one of three device types. Phase 1 checks
 * the prompt and can optionally find "SupportAssist". Phase 2 enters enable mode, runs show
 * version, and must match a pattern that finds the OS banner line and, later in the output, a
 * System Type or Chassis Type line. The result builder saves the whole match while it extracts the
 * model and reads it back to choose the type, so discoveredModel must run before discoveredType.
 */
package net.dravevan.core.drivers.vendors.dell;

import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public class DellFtosRtosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    /**
     * Case-insensitive, so any capitalisation of SupportAssist counts; it is passed as an optional
     * phase 1 find with value 10.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)SupportAssist");

    /**
     * "(?m)^" anchors at a line start, and "(?-m)" then switches multiline off. The banner line
     * must start with Dell or Force10 and later contain "Real Time Operating System".
     */
    private static final String PHASE2_IDENTIFY = "(?m)^(?-m)(?:Dell|Force10).+Real Time Operating System";
    /**
     * "(?m)" is switched on again so ^ and $ bind to the model line. Group 1 is lazy up to the end
     * of the line, e.g. "Chassis Type : S1234" captures "S1234". The possessive "\\h++" never
     * gives back the spaces after the colon.
     */
    private static final String PHASE2_MODEL = "(?m)^(?:System Type|Chassis Type)\\h*:\\h++(.+?)$";
    /**
     * "(?s).+?" lets the gap between the banner and the model line span several lines. Because it
     * is lazy, the first model line after the banner is the one used. "(?-s)" restores a
     * single-line dot for the model part.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile(PHASE2_IDENTIFY + "(?s).+?(?-s)" + PHASE2_MODEL);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DellFtosRtosSpecification.getInstance();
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
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(
                        Phase2Configuration.P2Check.match(
                                "show version",
                                Matchers.regexp(PHASE2_REGEX),
                                30
                        )
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.DELL, null) {
            // Written by discoveredModel and read by discoveredType. It is null until
            // discoveredModel runs, which is why discoveredType needs that call first.
            String fullMatch;

            @Override
            public DeviceType discoveredType(String model) {
                // The order of checks matters. Force10 together with FTOS gives DELL_FTOS, and
                // Force10 alone gives DELL_FORCE10_RTOS. Any other match, such as a banner
                // starting with Dell, gives DELL_RTOS. The checks are case-sensitive, and the
                // model argument is not used.
                if (fullMatch.contains("Force10") && fullMatch.contains("FTOS")) {
                    return DeviceType.DELL_FTOS;
                } else if (fullMatch.contains("Force10")) {
                    return DeviceType.DELL_FORCE10_RTOS;
                } else {
                    return DeviceType.DELL_RTOS;
                }
            }

            @Override
            public String discoveredModel(MatchResult result) {
                // group() is the whole PHASE2_REGEX match, from the banner through the model line,
                // so the FTOS and Force10 tests can see both.
                fullMatch = result.group();
                return super.discoveredModel(result);
            }
        };
    }
}
