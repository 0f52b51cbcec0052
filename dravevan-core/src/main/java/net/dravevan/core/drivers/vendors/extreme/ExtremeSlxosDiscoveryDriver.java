/*
 * Recognises Extreme SLX-OS switches, including banners that say Brocade. Phase 1 scores the
 * prompt and optionally finds an SLX-OS welcome banner. Phase 2 runs "show inventory" and captures
 * the SID field, which must contain "SLX". A recognised device is reported as vendor EXTREME, type
 * EXTREME_SLXOS.
 */
package net.dravevan.core.drivers.vendors.extreme;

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

public class ExtremeSlxosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ExtremeSlxosDiscoveryDriver.class);

    /**
     * This pattern is case-sensitive and needs at least one character between each part. "Welcome
     * to the Extreme SLX-OS Software" matches, and so does "SLXOS" without the dash.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Welcome to.+(?:Brocade|Extreme).+SLX-?OS");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExtremeSlxosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt check carries 10, and the optional banner find carries 30.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The regex is case-insensitive. In "SID:BR-SLX9140   SwitchType: 2000", the lazy group
        // stops at the first run of spaces or tabs before "SwitchType" and captures "BR-SLX9140".
        // The check carries 20.
        return Phase2Configuration
                .builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "show inventory",
                        Matchers.regexp("(?i)SID\\h*:\\h*(.*?SLX.+?)\\h+SwitchType\\h*:.+"),
                        20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.EXTREME, DeviceType.EXTREME_SLXOS);
    }
}
