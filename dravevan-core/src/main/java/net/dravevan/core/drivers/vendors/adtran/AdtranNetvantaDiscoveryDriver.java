/*
 * Recognizes AdTran NetVanta devices in two phases on the shared AdTran AOS specification. Phase
 * one scores the prompt, and phase two runs show version and matches its platform line. A positive
 * result is reported as an AdTran NetVanta through SimpleResultBuilder.
 */
package net.dravevan.core.drivers.vendors.adtran;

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

public class AdtranNetvantaDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(AdtranNetvantaDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AdtranAosSpecification.getInstance();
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
        // Example: "Platform: NetVanta 3430, part number ..." captures "3430", since the lazy
        // group stops at the first space or comma. With (?m), a model at the end of a line is also
        // captured through the $ branch.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "show version",
                        Matchers.regexp("(?m)[Pp]latform:\\h+NetVanta\\h+(.+?)(?:[ ,].+|$)"),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ADTRAN, DeviceType.ADTRAN_NETVANTA);
    }
}
