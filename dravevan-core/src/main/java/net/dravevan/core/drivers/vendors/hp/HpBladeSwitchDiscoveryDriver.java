/*
 * Recognises an HP blade switch. Phase 1 checks the prompt and can look for a "Blade Switch … HP"
 * text. Phase 2 sends info/sys/general and captures the line that names the switch. resultBuilder
 * tags a match as HP vendor and HP_BLADE_SWITCH type, using the singleton shared with the blade
 * switch backup driver.
 */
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

public class HpBladeSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpBladeSwitchDiscoveryDriver.class);

    /**
     * Case-insensitive; needs "Blade Switch", at least one character, then "HP". The optional E
     * means "HPE" also matches.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)Blade Switch.+HPE?");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpBladeSwitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // No enable step is requested. (?i)(Blade Switch.+) captures from "Blade Switch" to the
        // end of that line, so "Blade Switch X" yields "Blade Switch X".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("info/sys/general", Matchers.regexp("(?i)(Blade Switch.+)"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.HP_BLADE_SWITCH);
    }
}
