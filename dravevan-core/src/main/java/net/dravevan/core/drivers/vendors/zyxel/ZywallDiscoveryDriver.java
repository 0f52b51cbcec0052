/*
 * Identifies firewall devices of this family. Phase 1 checks the prompt, and phase 2 runs the
 * version command and matches its output against a case-insensitive pattern with two alternatives.
 * Success yields the fixed vendor and device type.
 */
package net.dravevan.core.drivers.vendors.zyxel;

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

public class ZywallDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ZywallDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ZywallSpecification.getInstance();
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
                .p2check(Phase2Configuration.P2Check.match("show version", Matchers.regexp("(?i)model\\h+:\\h+(ZyWALL .++|USG.++|VPN.++)|Zyxel.+(?:\\r\\n|\\n|\\r).+model.+(?:\\r\\n|\\n|\\r).+(?:\\r\\n|\\n|\\r).+\\h(ZyWALL .+?|USG.+?|VPN.+?)\\h"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ZYXEL, DeviceType.ZYXEL_ZYWALL);
    }
}
