/*
 * Identifies VyOS devices in two phases and reports them with the VyOS vendor and device type. The
 * base discovery driver reads these configurations: phase 1 checks the prompt and searches for the
 * VyOS login banner, and phase 2 sends "show version" and matches its version line. Prompts and
 * paging come from the shared VyOS specification.
 */
package net.dravevan.core.drivers.vendors.vyos;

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

public class VyosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(VyosDiscoveryDriver.class);

    /**
     * The banner phrase is narrower than the bare name used in phase 2, keeping the phase 1 search
     * specific to the welcome text.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Welcome to VyOS");
    private static final Pattern PHASE2_REGEX = Pattern.compile("VyOS");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return VyosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Unlike the Vyatta pattern, no space is allowed before the colon and at least one must
        // follow: "Version:  abc" captures "abc", but "Version : abc" does not match.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version",
                        Matchers.regexp("Version:\\h+(.+)"), 30, PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.VYOS, DeviceType.VYOS);
    }
}
