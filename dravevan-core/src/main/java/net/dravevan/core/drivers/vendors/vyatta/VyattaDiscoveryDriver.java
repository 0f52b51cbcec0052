/*
 * Identifies Vyatta devices in two phases and reports them with the Vyatta vendor and device type.
 * The base discovery driver calls these configuration methods: phase 1 checks the prompt and
 * searches the session output for the login banner, and phase 2 sends "show version" and matches
 * the version line. Prompts and paging come from the shared Vyatta specification, the same object
 * the Vyatta backup driver uses.
 */
package net.dravevan.core.drivers.vendors.vyatta;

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

public class VyattaDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(VyattaDiscoveryDriver.class);

    /**
     * The full banner phrase is narrower than the bare vendor name given to phase 2, so a device
     * only mentioning "Vyatta" elsewhere will not satisfy phase 1 through this search.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Welcome to Vyatta");
    private static final Pattern PHASE2_REGEX = Pattern.compile("Vyatta");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return VyattaSpecification.getInstance();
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
        // The version regex allows any horizontal spaces around the colon but requires the value
        // to begin with VC: "Version : VCabc" captures "VCabc", while "Version: abc" does not
        // match at all.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version",
                        Matchers.regexp("Version\\h*:\\h*(VC.+)"), 30, PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.VYATTA, DeviceType.VYATTA);
    }
}
