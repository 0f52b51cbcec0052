/*
 * Recognises devices of this router family in two phases. Phase 1 checks the prompt and registers
 * an optional search for the vendor and product names together. Phase 2 enters enable mode, runs
 * the system-info command, captures version text with one pattern and searches the same output
 * with a second pattern. On success the result carries the fixed vendor and device type.
 */
package net.dravevan.core.drivers.vendors.zte;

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

public class ZteZxr10DiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ZteZxr10DiscoveryDriver.class);

    /**
     * Matches both names on one line in either order, because '.' does not cross line breaks
     * without DOTALL; for example "ZTE ZXR10 router" or "ZXR10 by ZTE" both match.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("ZTE.+ZXR10|ZXR10.+ZTE");

    /**
     * The escaped dots make this a literal dotted identifier rather than any-character wildcards.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("enterprises\\.zte\\.zxr10");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ZteZxr10Specification.getInstance();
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
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show system-info", Matchers.regexp("ZXR10.(.+) [Ss]oftware"), 30, PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ZTE, DeviceType.ZTE_ZXR10);
    }
}
