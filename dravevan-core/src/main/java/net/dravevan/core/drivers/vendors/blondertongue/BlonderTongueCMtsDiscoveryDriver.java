/*
 * Identifies a Blonder Tongue CMTS over the CLI in two phases and reports it through a fixed
 * vendor and type. Phase 1 checks the login prompt and optionally searches the early output for
 * the vendor name. Phase 2 enters enable mode, runs "show software-version", reads the model line
 * and also looks for the vendor name. The result builder then tags the match as a Blonder Tongue
 * CMTS.
 */
package net.dravevan.core.drivers.vendors.blondertongue;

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

public final class BlonderTongueCMtsDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(BlonderTongueCMtsDiscoveryDriver.class);

    /**
     * One compiled pattern is shared by the optional phase-1 search and the phase-2 check, so
     * changing it affects both phases.
     */
    private static final Pattern VENDOR_PATTERN = Pattern.compile("Blonder Tongue");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return BlonderTongueCmtsSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The vendor search is optional, so a device can still pass phase 1 on its prompt alone.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(VENDOR_PATTERN, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The (?m) and (?-m) toggles turn multiline mode on only around ^ and $, so they anchor at
        // line boundaries while the lazy group still stops at the end of the line. For example,
        // "Product model  : ABC-1" yields group 1 "ABC-1". Either capital or lowercase "m" in
        // "Model" is accepted.
        return Phase2Configuration
                .builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show software-version",
                        Matchers.regexp("(?m)^(?-m)Product [Mm]odel\\h+: ?(.+?)(?m)$(?-m)"),
                        30,
                        VENDOR_PATTERN))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The vendor and type are fixed here, so every device that passes both phases is reported
        // as a Blonder Tongue CMTS.
        return new SimpleResultBuilder(
                DeviceVendor.BLONDER_TONGUE,
                DeviceType.BLONDER_CMTS
        );
    }
}
