/*
 * Recognises the device in two phases and reports it through SimpleResultBuilder as
 * DeviceVendor.CITRIX and DeviceType.CITRIX_NETSCALER. Phase 1 checks the prompt and optionally
 * looks for a line reading only "Done". Phase 2 sends "show hardware" and "show ns hardware" and
 * tests each output against the same platform regex.
 */
package net.dravevan.core.drivers.vendors.citrix;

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

public final class NetscalerDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(NetscalerDiscoveryDriver.class);

    /**
     * Multiline mode makes ^ and $ match at each line, so this finds a line holding just "Done"
     * with optional spaces or tabs around it.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?m)^\\h*Done\\h*$");
    /**
     * Needs "Platform:" and horizontal whitespace, a captured name starting with NetScaler or NS,
     * and a final space plus digits; for "Platform: NS1 5" group 1 is "NS1" and " 5" fills the
     * last group.
     */
    private static final String RECOGNITION_REGEX = "Platform:\\h+(NetScaler.+?|NS.+?)(?: \\d+\\*.+\\+.+)*( .+ )?(?: \\d+)";

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return NetscalerSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Both checks share the recognition regex and the value 30, differing only in the command
        // sent.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show hardware", Matchers.regexp(RECOGNITION_REGEX), 30))
                .p2check(Phase2Configuration.P2Check.match("show ns hardware", Matchers.regexp(RECOGNITION_REGEX), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CITRIX, DeviceType.CITRIX_NETSCALER);
    }
}
