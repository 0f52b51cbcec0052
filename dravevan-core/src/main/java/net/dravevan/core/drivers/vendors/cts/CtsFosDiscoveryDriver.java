/*
 * Recognises CTS FOS devices in two phases run by ConfigurableCliDiscoveryDriver: phase 1 checks
 * the prompt, and phase 2 enters enable mode, runs a command and tests its output. The result
 * builder turns a hit into a CTS / CTS_FOS result, and prompts and commands come from the same
 * CtsFosSpecification instance the backup driver uses.
 */
package net.dravevan.core.drivers.vendors.cts;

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

public final class CtsFosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CtsFosDiscoveryDriver.class);

    /**
     * Pattern.quote makes each dot literal, so only this exact identifier text matches, not any
     * character in the dot positions.
     */
    private static final Pattern OID_PATTERN = Pattern.compile(Pattern.quote(".1.3.6.1.4.1.9304"));

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CtsFosSpecification.getInstance();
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
                .p2check(Phase2Configuration.P2Check.matchAndFind(
                        "show switch-info",
                        Matchers.regexp("(?m)^Model [Nn]ame\\h+: ?(.+?) ?$"), 40,
                        OID_PATTERN)
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CTS, DeviceType.CTS_FOS);
    }
}
