/*
 * Recognises Halon security routers in a single phase. The configurable P1 discovery driver checks
 * the prompt and requires PHASE1_REGEX to be found. The result builder then reports vendor HALON
 * and type HALON_SECURITYROUTER, and no phase 2 step is configured here.
 */
package net.dravevan.core.drivers.vendors.halon;

import java.util.regex.Pattern;

import net.dravevan.core.drivers.cli.ConfigurableCliP1DiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Halon Security router discovery driver implementation.
 *
 */
public class HalonSecurityrouterDiscoveryDriver extends ConfigurableCliP1DiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HalonSecurityrouterDiscoveryDriver.class);

    /**
     * Example: "Halon SR 3.2 (abc)" matches with group 1 "abc". The "Halon " prefix is optional,
     * and because group 1 is greedy it extends to the last ")" it can reach.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?:Halon )?SR .+? \\((.+)\\)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HalonSecurityrouterSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // find looks for the pattern anywhere in the text rather than demanding a full match, and
        // 30 is passed as its second argument.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .requiredRegex(
                        Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HALON, DeviceType.HALON_SECURITYROUTER);
    }
}
