package net.dravevan.core.drivers.vendors.hp;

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
 * Discovery driver for HP BladeSystem enclosures, identified by the Onboard Administrator banner
 * and by "show enclosure info".
 */
public class HpBladesystemDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpBladesystemDiscoveryDriver.class);

    /**
     * Case-insensitive, e.g. "HP BladeSystem Onboard Administrator".
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)BladeSystem Onboard Administrator");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpBladesystemSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt check is given 20 and the optional banner search 30.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 is the enclosure type, e.g. "Enclosure Type: BladeSystem c7000 Enclosure G2"
        // gives "BladeSystem c7000 Enclosure G2".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show enclosure info", Matchers.regexp("(?i)Enclosure Type\\h*:\\h*(?:HPE? )?(BladeSystem.+)"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Every match is reported as vendor HP, type HP_BLADESYSTEM.
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.HP_BLADESYSTEM);
    }
}
