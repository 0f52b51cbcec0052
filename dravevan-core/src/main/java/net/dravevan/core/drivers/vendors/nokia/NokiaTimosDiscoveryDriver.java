/*
 * Identifies Nokia devices for the inherited discovery driver. Phase one checks the prompt and
 * optionally finds "Nokia" or "Alcatel" in the output. Phase two runs "show system information"
 * and reads the system type, and the result carries a fixed vendor and type.
 */
package net.dravevan.core.drivers.vendors.nokia;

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

public class NokiaTimosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(NokiaTimosDiscoveryDriver.class);

    /**
     * Case-sensitive, so "NOKIA" or "nokia" alone would not match.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Nokia|Alcatel");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return NokiaTimosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {

        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {

        // At least one space or tab must come before the colon, and group 1 is everything after it
        // and any spaces; for example, "System Type    : 7750 SR-12" yields "7750 SR-12".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show system information",
                        Matchers.regexp("System Type\\h+:\\h*(.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Every match is reported as NOKIA and NOKIA_TIMOS, whatever the system type says.
        return new SimpleResultBuilder(DeviceVendor.NOKIA, DeviceType.NOKIA_TIMOS);
    }
}
