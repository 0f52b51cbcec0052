/*
 * Identifies Calix OccamOS devices by filling in ConfigurableCliDiscoveryDriver. Phase 1 checks
 * the prompt. Phase 2 defines two checks, "show version" and "show hardware", which both use
 * IDENTIFY_REGEX. A match is reported as vendor CALIX and type CALIX_OCCAMOS.
 */
package net.dravevan.core.drivers.vendors.calix;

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

public final class CalixOccamosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CalixOccamosDiscoveryDriver.class);

    /**
     * The regex ignores case and needs "B6", "BLC" or "OccamOS", then " system ", then text, then
     * " for ". It lazily captures text ending in a space or hyphen plus digits, and that must be
     * followed by a space and more text. For example, "OccamOS system version 2 for BLC 6012
     * chassis" captures "BLC 6012". A line that ends right after the number does not match.
     */
    private static final String IDENTIFY_REGEX = "(?i)(?:B6|BLC|OccamOS) system .+ for (.+?[ -]\\d+) .+";

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CalixOccamosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The two checks share one regex, so the banner wording must be the same whichever command
        // prints it.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "show version",
                        Matchers.regexp(IDENTIFY_REGEX),
                        30))
                .p2check(Phase2Configuration.P2Check.match(
                        "show hardware",
                        Matchers.regexp(IDENTIFY_REGEX),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CALIX, DeviceType.CALIX_OCCAMOS);
    }
}
