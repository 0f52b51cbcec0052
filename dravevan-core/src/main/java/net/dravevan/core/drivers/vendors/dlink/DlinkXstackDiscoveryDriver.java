/*
 * Detects the stackable switch family in two phases for ConfigurableCliDiscoveryDriver. Phase 1
 * checks the prompt and optionally the vendor name. Phase 2 runs "show switch" without requesting
 * enable mode and matches the "Device Type" field. The result carries a fixed vendor and the
 * stackable-switch device type, and the driver shares its specification with the backup driver.
 */
package net.dravevan.core.drivers.vendors.dlink;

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

public class DlinkXstackDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(DlinkXstackDiscoveryDriver.class);

    /**
     * Same vendor-name pattern as the managed switch driver: the hyphen is optional and letter
     * case is ignored.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)D-?Link");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DlinkXstackSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // At least one space or tab must come before the colon and exactly one after it; group 1
        // then takes the following run of non-whitespace, so "Device Type       : ABC-100 Switch"
        // gives "ABC-100". Unlike the managed switch check, no second pattern is searched for.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show switch", Matchers.regexp("Device Type\\h+:\\h([^\\s]+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.DLINK, DeviceType.DLINK_XSTACK_SWITCH);
    }
}
