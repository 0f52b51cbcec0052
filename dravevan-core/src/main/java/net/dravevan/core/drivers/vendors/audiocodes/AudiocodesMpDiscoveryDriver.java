/*
 * Identifies MP devices during discovery. Phase 1 skips the built-in prompt check and looks
 * instead for the MP prompt pattern and a "last login" banner. Phase 2 runs "show info" without
 * enable mode and captures the board type that starts with "MP". The result builder fixes the
 * vendor and the device type, so a successful phase 2 match always yields AUDIOCODES_MP.
 */
package net.dravevan.core.drivers.vendors.audiocodes;

import static net.sf.expectit.matcher.Matchers.regexp;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration.P1RegexCheck;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration.P2Check;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public class AudiocodesMpDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = AudiocodesMpSpecification.getInstance();

    /**
     * This declaration must stay below DEVICE_SPECIFICATION, because static fields initialize in
     * textual order and the specification must already be set.
     */
    private static final Pattern PROMPT_REGEX = Pattern.compile(DEVICE_SPECIFICATION.getBasePrompt().getPromptRegex());
    /**
     * (?i) lets banners such as "Last login" or "LAST LOGIN" match too.
     */
    private static final Pattern LAST_LOGIN_REGEX = Pattern.compile("(?i)last login");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DEVICE_SPECIFICATION;
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(false)
                .optionalRegex(P1RegexCheck.find(PROMPT_REGEX, 10))
                .optionalRegex(P1RegexCheck.find(LAST_LOGIN_REGEX, 10))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The lazy group stops at the first comma. For example, "Board type: MP-118 FXS, ..."
        // captures "MP-118 FXS".
        return Phase2Configuration.builder()
                .p2check(P2Check.match("show info", regexp("Board type: (MP.+?),"), 10))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.AUDIOCODES, DeviceType.AUDIOCODES_MP);
    }
}
