/*
 * Supplies the Extremeware settings for the inherited CLI discovery flow. Phase 1 looks at the
 * prompt and searches the initial output for the literal text Extremeware. Phase 2 runs one
 * command whose output must contain a serial-number line. The result builder has the vendor and
 * type fixed. The specification comes from a shared singleton, while each configuration is built
 * anew on every call.
 */
package net.dravevan.core.drivers.vendors.extreme;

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
public class ExtremewareDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ExtremewareDiscoveryDriver.class);
    /**
     * Case-sensitive literal, used with find, so it may appear anywhere in the initial output.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Extremeware");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExtremewareSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The builder receives 10 for the prompt and 30 for the regex check; their meaning lies in
        // Phase1Configuration.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(
                        PHASE1_REGEX,
                        30)
                )
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 lazily takes the text after the label up to the next space, e.g. 'System Serial
        // Number: AB123 rev 2' gives AB123. Text must follow that space, or the line does not
        // match.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "show version detail",
                        Matchers.regexp("System Serial Number: +(.+?) .+"),
                        20)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Vendor and type are constants, so every device this driver accepts is reported as
        // Extreme Extremeware.
        return new SimpleResultBuilder(DeviceVendor.EXTREME, DeviceType.EXTREMEWARE);
    }
}
