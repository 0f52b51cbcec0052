/*
 * Identifies a device as Sophos UTM by filling the configuration hooks that
 * ConfigurableCliDiscoveryDriver consumes. Phase 1 checks the prompt of the shared Sophos UTM
 * specification and optionally searches for the text 'Sophos UTM'; phase 2 sends 'version' and
 * reads the hardware type. A match is reported with vendor SOPHOS and type SOPHOS_UTM.
 */
package net.dravevan.core.drivers.vendors.sophos;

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

public class SophosUtmDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(SophosUtmDiscoveryDriver.class);

    /**
     * Case-sensitive search for the literal text; a different capitalisation would not match.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Sophos UTM");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return SophosUtmSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The numbers 20 and 30 are passed unchanged to the base driver, and the regex check is
        // optional rather than required.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration
                .builder()
                .p2check(
                        Phase2Configuration.P2Check.match(
                                "version",
                                Matchers.regexp("[Hh]ardware type\\.+:\\h*(.+)"),
                                20
                        )
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.SOPHOS, DeviceType.SOPHOS_UTM);
    }
}
