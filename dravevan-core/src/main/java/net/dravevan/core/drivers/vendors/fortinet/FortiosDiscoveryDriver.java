/*
 * Detects FortiOS devices. Phase 1 checks the prompt and looks for CHAR_CONTINUE_REGEX in the
 * output. Phase 2 runs "get hardware status" and "get system status" and matches lines whose value
 * starts with "Forti". Prompt handling comes from FortiosSpecification, and a match yields vendor
 * FORTINET and type FORTINET_FORTIOS.
 */
package net.dravevan.core.drivers.vendors.fortinet;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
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

public class FortiosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(FortiosDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FortiosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // Prompt potential 10, plus weight 20 when the continue-character pattern is found.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(CliConstants.CHAR_CONTINUE_REGEX, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // There are three checks, each with weight 30, and "get system status" is issued for two
        // of them. "Model name : FortiGate-60E" captures "FortiGate-60E". "Version: FortiGate-VM64
        // v7.0.5" captures lazily up to the first following space, giving "FortiGate-VM64".
        // "Platform Full Name : FortiGate-100F" captures "FortiGate-100F", and "Full " is
        // optional.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("get hardware status", Matchers.regexp("Model name *: *(Forti.+)"), 30))
                .p2check(Phase2Configuration.P2Check.match("get system status", Matchers.regexp("Version *: +(Forti.+?) .+"), 30))
                .p2check(Phase2Configuration.P2Check.match("get system status", Matchers.regexp("Platform (?:Full )?Name *: +(Forti.+)"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.FORTINET, DeviceType.FORTINET_FORTIOS);
    }
}
