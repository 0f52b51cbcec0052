/*
 * Identifies Ruckus access points from phase 1 alone. The ConfigurableCliP1DiscoveryDriver base is
 * set to check the prompt and to require a banner pattern, and a success yields a result tagged
 * with the Ruckus vendor and the Ruckus AP type.
 */
package net.dravevan.core.drivers.vendors.ruckus;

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

public final class RuckusApDiscoveryDriver extends ConfigurableCliP1DiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(RuckusApDiscoveryDriver.class);
    /**
     * Requires one or more '*', then text, then 'Ruckus', a number, more text and ' AP'. For '****
     * Welcome to Ruckus 1234 Example Wireless AP', group 1 captures '1234'.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("\\*+.+Ruckus (\\d+) .+ AP");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return RuckusApSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The pattern goes in as requiredRegex, whereas the wireless bridge driver passes its
        // pattern as optionalRegex.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .requiredRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.RUCKUS, DeviceType.RUCKUS_AP);
    }
}
