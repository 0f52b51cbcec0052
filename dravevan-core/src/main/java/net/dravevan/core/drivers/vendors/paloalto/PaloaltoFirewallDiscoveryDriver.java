/*
 * Identifies Palo Alto firewalls for the shared configurable discovery driver in two phases. Phase
 * one scores a recognised prompt, plus an optional 'last login' banner. Phase two runs a
 * system-info command and requires a model line. A pass yields a Palo Alto firewall result through
 * the simple result builder, and the device specification singleton is the same one the backup
 * driver uses.
 */
package net.dravevan.core.drivers.vendors.paloalto;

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

public class PaloaltoFirewallDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(PaloaltoFirewallDiscoveryDriver.class);
    /**
     * Case-insensitive, so 'Last login' and 'LAST LOGIN' both add the optional score of 10.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)last login");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return PaloaltoFirewallSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 10))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 must begin with 'PA', e.g. 'model: PA-220' captures 'PA-220'; 20 is the score
        // carried by this check.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show system info", Matchers.regexp("model:\\h+(PA.+)"), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.PALOALTO, DeviceType.PALOALTO_FIREWALL);
    }
}
