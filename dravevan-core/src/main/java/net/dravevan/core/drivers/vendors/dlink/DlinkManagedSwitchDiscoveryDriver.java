/*
 * Identifies a managed switch from this vendor in two phases for ConfigurableCliDiscoveryDriver.
 * Phase 1 checks the prompt and optionally looks for the vendor name in the login text. Phase 2
 * enters enable mode, runs "show version", matches a model column and looks for a module table
 * header. A match is reported through a SimpleResultBuilder with a fixed vendor and the
 * managed-switch device type, and the driver uses the same specification as the backup driver.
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

public class DlinkManagedSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(DlinkManagedSwitchDiscoveryDriver.class);

    /**
     * Matches the vendor name with or without its hyphen, in any letter case.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)D-?Link");
    /**
     * Matches the module table header: the two column titles separated only by spaces or tabs, so
     * both must sit on one line.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("Unit ID\\h+Module Name");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DlinkManagedSwitchSpecification.getInstance();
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
        // Group 1 starts at DES-, DGS- or DXS- after a unit number. Because .+ is greedy and
        // cannot cross a line break, it runs to just before the last space or tab on that line, so
        // later columns may be included in the capture.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version", Matchers.regexp("\\h+\\d+\\h+(D[EGX]S-.+)\\h+"), 20, PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.DLINK, DeviceType.DLINK_MANAGED_SWITCH);
    }
    
}
