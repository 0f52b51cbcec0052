/*
 * Recognises Exinda devices over the CLI in the two phases of ConfigurableCliDiscoveryDriver,
 * using the shared Exinda specification for prompts and paging. Phase 1 scores the prompt and adds
 * an optional search for the word "exinda". Phase 2 runs "show version" and requires a "Licensed
 * model:" line. A recognised device is reported through SimpleResultBuilder as vendor EXINDA and
 * type EXINDA.
 */
package net.dravevan.core.drivers.vendors.exinda;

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

public class ExindaDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ExindaDiscoveryDriver.class);

    /**
     * This pattern is case-insensitive and unanchored, so "Exinda", "EXINDA" or the word inside a
     * longer banner all match.
     */
    private static final Pattern PHASE1_PATTERN = Pattern.compile("(?i)exinda");
    /**
     * \h+ needs at least one space or tab after the colon. Group 1 keeps "Exinda" plus the rest of
     * the line, so "Licensed model:  Exinda 4061" yields "Exinda 4061".
     */
    private static final Pattern PHASE2_PATTERN = Pattern.compile("(?i)Licensed model:\\h+(Exinda .+)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExindaSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt check carries 10 and the optional "exinda" find carries 20.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The "show version" output must satisfy PHASE2_PATTERN for the match check, which carries
        // 30.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show version", Matchers.regexp(PHASE2_PATTERN), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.EXINDA, DeviceType.EXINDA);
    }
}
