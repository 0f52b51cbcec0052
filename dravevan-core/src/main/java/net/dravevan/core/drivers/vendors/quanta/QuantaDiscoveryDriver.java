/*
 * Identifies Quanta switches in two phases of the configurable CLI discovery base. Phase 1 checks
 * the prompt. Phase 2 enters enable mode, runs 'show version', and pairs a model-capturing matcher
 * with a check for the text 'VxWorks'. A successful run yields a result tagged with the Quanta
 * vendor and the Quanta switch type, and the device specification is the same singleton the backup
 * driver uses.
 */
package net.dravevan.core.drivers.vendors.quanta;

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

public class QuantaDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(QuantaDiscoveryDriver.class);
    /**
     * Compiled once and shared; it is passed to matchAndFind as the find pattern, next to the
     * model matcher.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("VxWorks");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return QuantaSpecification.getInstance();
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
        // In the matcher, '\h*' allows horizontal whitespace around the run of dots. For a line
        // 'Machine Model....... ABC-100', group 1 captures 'ABC-100'.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version", Matchers.regexp("Machine Model\\h*\\.+\\h*(.+)"), 20, PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.QUANTA, DeviceType.QUANTA_SWITCH);
    }
}
