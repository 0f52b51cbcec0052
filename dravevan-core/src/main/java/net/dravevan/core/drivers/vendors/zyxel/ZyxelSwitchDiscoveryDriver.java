/*
 * Identifies a switch in two phases and reports it as DeviceVendor.ZYXEL with
 * DeviceType.ZYXEL_SWITCH. Phase one checks the prompt and searches for PHASE1_REGEX in any letter
 * case. Phase two sends a system-information command and matches its model line. The prompt setup
 * comes from the same ZyxelSwitchSpecification singleton that the backup driver uses.
 */
package net.dravevan.core.drivers.vendors.zyxel;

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

public class ZyxelSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ZyxelSwitchDiscoveryDriver.class);

    /**
     * The pattern is used with find and the case-insensitive flag, so mixed-case text anywhere in
     * the checked output matches as well.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)ZYXEL");

    @Override
    protected Logger logger() {
        return ZyxelSwitchDiscoveryDriver.log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ZyxelSwitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {

        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(
                        PHASE1_REGEX,
                        30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The capture group takes everything after the colon, so 'Product Model   : X' yields '
        // X', keeping the leading space. \h* allows only horizontal whitespace before the colon,
        // so the label and the colon must sit on one line.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show system-information",
                        Matchers.regexp("Product Model\\h*:(.+)"),
                        20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ZYXEL, DeviceType.ZYXEL_SWITCH);
    }
}
