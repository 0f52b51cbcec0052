/*
 * Tells the generic CLI discovery driver how to spot a LANCOM router. Phase 1 checks the prompt
 * with a potential of 20, twice the value the InfiNet and Junos drivers use, and searches for the
 * exact text "LANCOM". Phase 2 runs `sysinfo` and takes the model from the DEVICE line. Results go
 * through a builder fixed to the LANCOM vendor and router type.
 */
package net.dravevan.core.drivers.vendors.lancom;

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

public class LancomRouterDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(LancomRouterDiscoveryDriver.class);

    /**
     * Case-sensitive, unlike the InfiNet phase 1 pattern, so "Lancom" does not match.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("LANCOM");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return LancomRouterSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("sysinfo",
                        Matchers.regexp("DEVICE:\\h+(?:LANCOM[ -])?(.+)"),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.LANCOM, DeviceType.LANCOM_ROUTER);
    }

}
