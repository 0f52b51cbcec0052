/*
 * Recognises F5 BIG-IP and BIG-IQ devices. Phase 1 checks the prompt and searches the initial
 * output for a last-login line. Phase 2 offers two commands: one reads a release file through the
 * shell, the other asks the TMOS command line for the system version. Both capture the product
 * name. The vendor is fixed to F5, but the type is left null and is decided per device by the
 * overridden discoveredType.
 */
package net.dravevan.core.drivers.vendors.f5;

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

/**
 * @see net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver
 */
public class F5TmosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(F5TmosDiscoveryDriver.class);
    /**
     * Needs text after 'Last login: ', then a space, an h:m:s time, a space and a digit run, e.g.
     * 'Last login: x from y 10:12:03 42'.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Last login: .+ \\d+:\\d+:\\d+ \\d+");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return F5TmosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(
                        PHASE1_REGEX,
                        10)
                )
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Each check carries 20, and in each, group 1 is BIG-IP or BIG-IQ. The first is a shell
        // command; the second needs 'Product' earlier on the same line.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("cat /etc/f5-release", Matchers.regexp("(BIG-IP|BIG-IQ) .+"), 20))
                .p2check(Phase2Configuration.P2Check.match("show sys version", Matchers.regexp("Product.+(BIG-IP|BIG-IQ)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The type is null here because it depends on the captured product name.
        return new SimpleResultBuilder(DeviceVendor.F5, null) {
            @Override
            public DeviceType discoveredType(String model) {
                // Exact, case-sensitive comparison. A null model would raise NullPointerException
                // from equals.
                if (model.equals("BIG-IP")) {
                    return DeviceType.F5_BIGIP;
                } else if (model.equals("BIG-IQ")) {
                    return DeviceType.F5_BIGIQ;
                }
                // Any other name, e.g. 'BIG-IP ' with a trailing space, is rejected rather than
                // mapped to a default type.
                throw new IllegalStateException("Unsupported device type!");
            }
        };
    }
}
