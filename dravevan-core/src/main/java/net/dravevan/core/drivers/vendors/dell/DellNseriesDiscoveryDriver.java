/*
 * Identifies Dell N-series switches and reports them as vendor DELL, type DELL_N_SERIES. Phase 1
 * checks the prompt with a prompt potential of 10. Phase 2 enters enable mode, runs show version,
 * must match a System Model ID line whose value starts with N, and then searches the output for
 * the Dell Networking banner. The family specification is shared with the N-series backup driver.
 */
package net.dravevan.core.drivers.vendors.dell;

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
public class DellNseriesDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    /**
     * "EMC " is optional, so both "Dell Networking" and "Dell EMC Networking" qualify; matching is
     * case-sensitive.
     */
    private static final Pattern PHASE2_PATTERN = Pattern.compile("Dell (?:EMC )?Networking");

    @Override
    protected Logger logger() {
        return log;
    }


    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DellNseriesSpecification.getInstance();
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
                .requiresEnable(true)
                .p2check(
                        Phase2Configuration.P2Check.matchAndFind(
                                "show version",
                                Matchers.regexp("System Model ID ?\\.+ ?(N.+)"),
                                30,
                                PHASE2_PATTERN
                        )
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The type is fixed, so every match is reported as DELL_N_SERIES.
        return new SimpleResultBuilder(DeviceVendor.DELL, DeviceType.DELL_N_SERIES);
    }
}
