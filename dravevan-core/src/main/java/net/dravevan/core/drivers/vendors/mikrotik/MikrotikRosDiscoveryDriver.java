/*
 * Configures the shared CLI discovery for RouterOS devices. Phase 1 skips the prompt check and
 * scores the login text against a version banner and a license notice. serverIdentityCheck tests
 * the SSH server identity string. Phase 2 sends '/system resource print' and captures the board
 * name. A match is reported as MIKROTIK with type MKT_ROUTEROS, and prompts come from
 * MikrotikRosSpecification.
 */
package net.dravevan.core.drivers.vendors.mikrotik;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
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

public class MikrotikRosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(MikrotikRosDiscoveryDriver.class);

    // matches a line containing "RouterOS" followed by a version number
    private static final Pattern ROUTEROS_REGEX = Pattern.compile(".+ RouterOS v?\\d.+");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return MikrotikRosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
            .checkPrompt(false)
            .optionalRegex(Phase1Configuration.P1RegexCheck.find(ROUTEROS_REGEX, 30))
            .optionalRegex(Phase1Configuration.P1RegexCheck.find(CliConstants.LICENSE_DISPLAY_REGEX, 20))
            .build();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        // The check is case-sensitive: any identity containing 'ROSSSH' passes, and 'rosssh' does
        // not.
        return identity.contains("ROSSSH");
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
            .p2check(Phase2Configuration.P2Check.match("/system resource print",
                Matchers.regexp("board-name\\h*:\\h*(.+)"),
                20))
            .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.MIKROTIK,
            DeviceType.MKT_ROUTEROS);
    }
}
