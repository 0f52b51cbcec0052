/*
 * Identifies devices of this family during discovery: phase 1 checks the prompt, and phase 2 runs
 * two commands and tests their output. When both phases match, the result carries the fixed vendor
 * and device type. It uses the same specification instance as the backup driver.
 */
package net.dravevan.core.drivers.vendors.zhone;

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

public final class ZhoneMxkDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ZhoneMxkDiscoveryDriver.class);

    /**
     * The pattern is case-insensitive, so any capitalisation of the vendor name in the swversion
     * output satisfies the find check.
     */
    private static final Pattern ZHONE = Pattern.compile("(?i)Zhone");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ZhoneMxkSpecification.getInstance();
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
                .p2check(Phase2Configuration.P2Check.find("swversion", ZHONE))
                .p2check(Phase2Configuration.P2Check.match("slots", Matchers.regexp("(?m)^(MXK ?\\d+) ?$"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ZHONE, DeviceType.ZHONE_MXK);
    }
}
