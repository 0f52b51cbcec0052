/*
 * Recognises EdgeRouter devices during the discovery run by ConfigurableCliDiscoveryDriver. Phase
 * 1 scores the initial data by its prompt and by an optional EdgeOS welcome banner. Phase 2 runs
 * show version and reads the hardware model. The result builder then labels the device with a
 * fixed vendor and type.
 */
package net.dravevan.core.drivers.vendors.ubnt;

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

public class UbntEdgerouterDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(UbntEdgerouterDiscoveryDriver.class);

    private static final Pattern PHASE1_REGEX = Pattern.compile("Welcome to EdgeOS");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return UbntEdgerouterSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration
                .builder()
                .p2check(Phase2Configuration.P2Check.match("show version", Matchers.regexp("HW model:\\h+(.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Vendor and type are fixed, so every model found in phase 2 maps to UBNT_ER.
        return new SimpleResultBuilder(DeviceVendor.UBIQUITI, DeviceType.UBNT_ER);
    }
}
