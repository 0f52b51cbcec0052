/*
 * Recognizes the family described by HorizonCompactSpecification in a single phase, from the
 * prompt and the login text, using ConfigurableCliP1DiscoveryDriver; no phase-2 configuration is
 * defined here. A match is reported with a fixed vendor and device type through
 * SimpleResultBuilder.
 */
package net.dravevan.core.drivers.vendors.dragonwave;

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

public final class HorizonCompactP1DiscoveryDriver extends ConfigurableCliP1DiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HorizonCompactP1DiscoveryDriver.class);

    /**
     * With (?s), .+ spans lines, so the model text in group 1, with its optional '+', may appear
     * several lines before the vendor name. Matching is case-sensitive except for the W in the
     * vendor name.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?s)(Horizon Compact\\+?).+Dragon[Ww]ave");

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
        // Unlike the vendor-name checks in the other discovery drivers, this pattern is passed as
        // requiredRegex rather than optionalRegex.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .requiredRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.DRAGONWAVE, DeviceType.DRAGONWAVE_HORIZON_COMPACT);
    }
    
}
