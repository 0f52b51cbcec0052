/*
 * Identifies a device as TELCOSYS_TMARC by filling the configuration hooks of
 * ConfigurableCliDiscoveryDriver. Phase 1 checks only the prompt of the shared Tmarc
 * specification; phase 2 sends 'show version', matches the switch model line and also looks for
 * the vendor name. A match is reported with vendor TELCOSYS and type TELCOSYS_TMARC.
 */
package net.dravevan.core.drivers.vendors.telcosystems;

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

public class TelcosysTmarcDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(TelcosysTmarcDiscoveryDriver.class);

    /**
     * ' ?' makes the space optional, so both 'TelcoSystems' and 'Telco Systems' match.
     */
    private static final Pattern CHECK_REGEX = Pattern.compile("Telco ?Systems");
    /**
     * Example: 'Switch Model   : X' gives group 1 'X'; one or more horizontal spaces must come
     * before the colon and at most one space after it is skipped, any further spaces become part
     * of the value.
     */
    private static final Pattern MODEL_REGEX = Pattern.compile("Switch Model\\h+: ?(.+)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return TelcosysTmarcSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // No optional text search here, so phase 1 relies on the prompt alone.
        return Phase1Configuration.builder().checkPrompt(true).promptPotential(10).build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration
                .builder()
                .p2check(
                        Phase2Configuration.P2Check.matchAndFind(
                                "show version",
                                Matchers.regexp(MODEL_REGEX),
                                30,
                                CHECK_REGEX
                        )
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.TELCOSYS, DeviceType.TELCOSYS_TMARC);
    }
}
