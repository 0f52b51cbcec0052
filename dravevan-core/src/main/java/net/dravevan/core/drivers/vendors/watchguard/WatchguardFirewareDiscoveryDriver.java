/*
 * Identifies WatchGuard Fireware devices in two phases and reports them with the WatchGuard vendor
 * and Fireware device type. The base discovery driver reads these settings: phase 1 checks the
 * prompt and searches for the OS name, and phase 2 sends "sysinfo" and matches the model line.
 * Prompts come from the shared Fireware specification.
 */
package net.dravevan.core.drivers.vendors.watchguard;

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

public class WatchguardFirewareDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(WatchguardFirewareDiscoveryDriver.class);

    private static final Pattern PHASE1_REGEX = Pattern.compile("Fireware OS");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return WatchguardFirewareSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt potential here is 10, half the value given in the Vyatta and VyOS drivers.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Only a match is configured, with no extra find pattern, and the timeout-style value is
        // 20 rather than 30. The capture starts right after the colon, so "system model : X"
        // yields " X" with its leading space.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("sysinfo", Matchers.regexp("[Ss]ystem model +:(.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.WATCHGUARD, DeviceType.WATCHGUARD_FIREWARE);
    }
}
