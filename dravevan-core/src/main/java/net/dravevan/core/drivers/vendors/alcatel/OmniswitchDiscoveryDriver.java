/*
 * Recognizes Alcatel-Lucent OmniSwitch devices in two phases on the OmniSwitch specification.
 * Phase one scores the prompt plus two optional regex checks. Phase two runs show chassis and
 * matches a model field, and a match is reported as an Alcatel OmniSwitch through
 * SimpleResultBuilder.
 */
package net.dravevan.core.drivers.vendors.alcatel;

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

public class OmniswitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(OmniswitchDiscoveryDriver.class);
    private static final Pattern PHASE1_PATTERN_1 = Pattern.compile("Alcatel-Lucent");
    /**
     * Needs at least one character after "OmniSwitch " or "Omniswitch ", so the bare word alone
     * doesn't match.
     */
    private static final Pattern PHASE1_PATTERN_2 = Pattern.compile("Omni[Ss]witch .+");
    /**
     * Accepts "Model:", "Model Name:", "Model name:" or "ModelName:". For example, "Model Name:
     * OS6450-24, " captures "OS6450-24". The trailing comma is required, so a model with no comma
     * after it is not matched.
     */
    private static final Pattern PHASE2_PATTERN = Pattern.compile("Model(?: ?[Nn]ame)?:\\h+(.+?),");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return OmniswitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The two optional checks carry 10 and 20, on top of the 10 given for the prompt.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_1, 10))
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_2, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "show chassis",
                        Matchers.regexp(PHASE2_PATTERN),
                        20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ALCATEL, DeviceType.ALCATEL_OMNISWITCH);
    }
}
