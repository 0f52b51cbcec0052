/*
 * Configures the generic two-phase CLI discovery driver for Aruba IAP devices. Phase 1 checks the
 * prompt with a potential of 10. Phase 2 enters enable mode and runs "show about", matches its
 * type line, and uses PHASE2_REGEX as the find pattern. A device that passes is reported through a
 * SimpleResultBuilder as an Aruba IAP.
 */
package net.dravevan.core.drivers.vendors.aruba;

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
 * IAP discovery logic implementation
 */

public class ArubaIapDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ArubaIapDiscoveryDriver.class);

    /**
     * This is the find pattern passed to matchAndFind, and either alternative satisfies it, so
     * output that names the operating system in its long form or as "ArubaOS" both pass.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("Aruba Operating System|ArubaOS");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ArubaIapSpecification.getInstance();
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
        // The matcher accepts "Type" or "type", then at least one horizontal space, a colon and
        // optional horizontal spaces, and it captures the rest of the line. For example, "Type :
        // AP-305" captures "AP-305".
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check
                        .matchAndFind("show about", Matchers.regexp("[Tt]ype\\h+:\\h*(.+)"), 30, PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ARUBA, DeviceType.ARUBA_IAP);
    }
}
