/*
 * Detects 3Com Comware devices in two phases: the initial output must contain 3Com or 3COM, then
 * the output of display version is matched to pull out a model. The anonymous result builder tags
 * the vendor as 3Com and derives the device type from the whole phase-two match, not just the
 * model. It keeps that match in p2String during discoveredModel, so discoveredType depends on
 * discoveredModel having run first on the same builder instance.
 */
package net.dravevan.core.drivers.vendors._3com;

import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareDiscoveryDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class _3comDiscoveryDriver extends ComwareDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(_3comDiscoveryDriver.class);
    private static final Pattern PHASE1_REGEX = Pattern.compile("3Com|3COM");

    @Override
    protected Pattern phase1Regex() {
        return PHASE1_REGEX;
    }

    @Override
    protected String phase2Command() {
        return "display version";
    }

    @Override
    protected Matcher phase2Matcher() {
        // (?i) applies to both alternatives, and each sets only its own group; e.g. "Switch
        // 5500-EI 28-Port with 1 Processor" captures "5500-EI" in group 1, and "3Com Router 3012
        // Software ... Comware" captures "Router 3012" in group 2.
        return Matchers.regexp("(?i)switch (.+?) (?:\\d+-? ?ports? )?(?:with \\d+ interface slots? )?with \\d+ processors?|(?:3Com|3COM) (.+?) [Ss]oftware.+[Cc]omware");
    }

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return _3comSpecification.getInstance();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor._3COM, null) {

            // Full text of the last phase-two match; null until discoveredModel sets it.
            private String p2String;

            @Override
            public DeviceType discoveredType(String model) {
                // Any matched text containing switch in any case is a switch, so the first
                // alternative always yields _3COM_SWITCH, while the second does only when its text
                // mentions switch.
                if (p2String.toLowerCase().contains("switch")) {
                    return DeviceType._3COM_SWITCH;
                }

                return DeviceType._3COM_COMWARE;
            }

            @Override
            public String discoveredModel(MatchResult result) {
                // Stored before delegating, so discoveredType can inspect the full match rather
                // than only the model.
                this.p2String = result.group();
                return super.discoveredModel(result);
            }
        };
    }
}
