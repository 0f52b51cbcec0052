/*
 * Configures the shared two-phase CLI discovery for Metamako devices. Phase 1 scores the login
 * output using the prompt and a login banner. Phase 2 sends a command and matches its reply. A
 * match is reported as vendor and type METAMAKO through the result builder. Prompt recognition
 * comes from the same MetamakoSpecification instance the backup driver uses.
 */
package net.dravevan.core.drivers.vendors.metamako;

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

public class MetamakoDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(MetamakoDiscoveryDriver.class);

    /**
     * The pattern is case-insensitive and used with find, so 'Last login' or 'LAST LOGIN' anywhere
     * in the text matches.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)last login");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return MetamakoSpecification.getInstance();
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
            .p2check(Phase2Configuration.P2Check.match("show version", Matchers.regexp("Metamako (.+)"), 30))
            .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.METAMAKO, DeviceType.METAMAKO);
    }
}
