/*
 * Discovers ScreenOS devices in two phases: phase one checks the prompt and may find a
 * management-console banner, and phase two runs "get system" and reads the product name. The
 * result builder derives vendor, type and model from that one product string, so its methods share
 * state and must be called in order.
 */
package net.dravevan.core.drivers.vendors.netscreen;

import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class ScreenosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ScreenosDiscoveryDriver.class);

    /**
     * Case-insensitive banner text used as the optional phase-one check.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)Remote Management Console");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ScreenosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 10))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 accepts "NetScreen-" followed by anything, or "SSG", optional digits, a dash and
        // anything.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("get system",
                        Matchers.regexp("Product Name:\\h+(NetScreen-.+|SSG\\d*-.+)"),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {

        // A stateful builder: discoveredVendor and discoveredType return what the last
        // discoveredModel call stored, and null before the first one. The model argument of
        // discoveredType is ignored.
        return new ResultBuilder() {

            private DeviceVendor deviceVendor;
            private DeviceType deviceType;

            @Override
            public DeviceVendor discoveredVendor() {
                return deviceVendor;
            }

            @Override
            public DeviceType discoveredType(String model) {
                return deviceType;
            }

            @Override
            public String discoveredModel(MatchResult result) {
                String model = result.group(1);

                // For example, "NetScreen-5GT" gives vendor NETSCREEN, type SCREENOS and model
                // "5GT". "SSG20-X" has no "NetScreen", so it is reported as JUNIPER,
                // JUNIPER_NETSCREEN, with the model unchanged.
                if (model.contains("NetScreen")) {
                    deviceVendor = DeviceVendor.NETSCREEN;
                    deviceType = DeviceType.SCREENOS;

                    return model.replace("NetScreen-", "");
                } else {
                    deviceVendor = DeviceVendor.JUNIPER;
                    deviceType = DeviceType.JUNIPER_NETSCREEN;

                    return model;
                }
            }
        };
    }
}
