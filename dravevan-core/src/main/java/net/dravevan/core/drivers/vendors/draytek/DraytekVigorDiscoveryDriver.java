/*
 * Discovery driver for DRAYTEK_VIGOR devices, configured through the
 * ConfigurableCliDiscoveryDriver hooks. Phase 1 checks the prompt with a potential of 10. Phase 2
 * sends "sys version" and matches the reply against PHASE2_PATTERN, with the value 20. A
 * discovered device is reported with vendor DRAYTEK and type DRAYTEK_VIGOR.
 */
package net.dravevan.core.drivers.vendors.draytek;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public class DraytekVigorDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    /**
     * The pattern is case-insensitive and captures "vigor" plus at least one more character,
     * lazily, up to the first horizontal whitespace or a line end. The (?m) flag is on only around
     * $, so $ matches at any line end. For "Router Model: Vigor2960 Version", group 1 is
     * "Vigor2960".
     */
    private static final Pattern PHASE2_PATTERN = Pattern.compile("(?i)router model[: ]+(vigor.+?)(?:(?m)$(?-m)|\\h+)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DraytekVigorSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(
                        Phase2Configuration.P2Check.match("sys version", Matchers.regexp(PHASE2_PATTERN), 20)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.DRAYTEK, DeviceType.DRAYTEK_VIGOR);
    }
}
