/*
 * Recognises Etherhaul devices in two stages set up for the shared CLI discovery driver. Phase one
 * checks the prompt. Phase two runs a system query and requires a description value that starts
 * with EH. Matches are reported with the vendor and type constants below, using the same
 * specification instance as the backup driver.
 */
package net.dravevan.core.drivers.vendors.siklu;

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

public class SikluEtherhaulDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(SikluEtherhaulDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return SikluEtherhaulSpecification.getInstance();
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
        // \h matches only spaces and tabs, so the label, colon and value must share one line. For
        // "system description   : EH-X" the group captures "EH-X", and a value that does not begin
        // with EH fails the check. The value 20 is passed as the third argument.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "show system",
                        Matchers.regexp("system description\\h+:\\h+(EH.+)"),
                        20)
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.SIKLU, DeviceType.SIKLU_ETHERHAUL);
    }
}
