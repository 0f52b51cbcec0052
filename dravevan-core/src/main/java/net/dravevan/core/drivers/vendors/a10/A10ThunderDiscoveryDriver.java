/*
 * Detects A10 Thunder devices. Phase one checks the prompt and three optional patterns on the
 * initial output, each given the value 10. Phase two enters enable mode, runs show version,
 * captures the model, and also checks the output against PHASE2_PATTERN. The result builder fixes
 * vendor A10 and type A10_THUNDER, so only the model varies between results.
 */
package net.dravevan.core.drivers.vendors.a10;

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

public class A10ThunderDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(A10ThunderDiscoveryDriver.class);

    /**
     * The possessive .++ takes the rest of the line without backtracking, which still matches
     * because nothing follows it.
     */
    private static final Pattern PHASE1_PATTERN_1 = Pattern.compile("Last login: .+? from .++");
    private static final Pattern PHASE1_PATTERN_2 = Pattern.compile("System is ready");
    private static final Pattern PHASE1_PATTERN_3 = Pattern.compile("\\[type \\? .+?\\]");   // a10-xxx# [type ?  for help]
    private static final Pattern PHASE2_PATTERN = Pattern.compile("ACOS.+?version");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return A10ThunderSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_1, 10))
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_2, 10))
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_3, 10))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Case-insensitive up to Gateway, then case-sensitive: group 1 starts with T and ends at
        // the line end or the first comma, e.g. "Thunder Series Unified Application Service
        // Gateway TH3030S, ACOS 4.1" gives "TH3030S". The same output must also contain ACOS
        // followed later on one line by version.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show version",
                        Matchers.regexp("(?i)Thunder .+? Gateway (?-i)(T.+?)(?:(?m)$(?-m)|,.+)"),
                        30,
                        PHASE2_PATTERN))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.A10, DeviceType.A10_THUNDER);
    }
}
