/*
 * Supplies the HP MSM controller settings to the configurable CLI discovery driver through its
 * override hooks. It uses the shared family specification and a phase 1 check that only looks at
 * the prompt. Phase 2 runs "show system info" in enable mode and looks for an MSM model, and the
 * result always carries the HP vendor and type.
 */
package net.dravevan.core.drivers.vendors.hp;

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
 * Discovery driver for HP MSM controllers. The reported type is always HP_MSM_CONTROLLER.
 */
public class HpMsmControllerDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    /**
     * Handed out by logger(), so anything logged through it is tagged with this driver's class.
     */
    private static final Logger log = LoggerFactory.getLogger(HpMsmControllerDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        // Every call hands back the one object built when HpMsmControllerSpecification was loaded.
        return HpMsmControllerSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // Only the prompt is checked here, with no banner regex.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    /**
     * The space is optional, so "MSM 760" also matches, and \w* stops at the first non-word
     * character, so "MSM765zl-Controller" gives "MSM765zl".
     */
    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 is the controller model, e.g. "MSM720" or "MSM765zl".
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match("show system info", Matchers.regexp("(MSM ?\\d{3}\\w*)"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Vendor and type are fixed here, whatever model phase 2 matched.
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.HP_MSM_CONTROLLER);
    }
}
