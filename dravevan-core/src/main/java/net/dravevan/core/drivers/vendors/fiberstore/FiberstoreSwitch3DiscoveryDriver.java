/*
 * Discovers Fiberstore switch 3 devices and takes the model name from the login banner rather than
 * from a command. preDiscoveryHook stores the initial output in a per-thread slot. Phase 1 checks
 * the prompt and searches for the CLI-session line. Phase 2 runs show system in enable mode and
 * requires a fixed dotted identifier. discoveredModel then reruns the banner pattern on the stored
 * text and clears the slot, so the hook must run first on the same thread.
 */
package net.dravevan.core.drivers.vendors.fiberstore;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * @see net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver
 */
public final class FiberstoreSwitch3DiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(FiberstoreSwitch3DiscoveryDriver.class);
    /**
     * (?i) ignores case, and (?:the )?+ takes an optional 'the '. Group 1 is letters, then digits,
     * then lazy text up to ' is opened', e.g. 'CLI session with the xy12-24 is opened' gives
     * xy12-24.
     */
    private static final Pattern PHASE1_PATTERN_1 = Pattern.compile("(?i)CLI session with (?:the )?+([a-z]++\\d++.*?) is opened");
    /**
     * One slot per thread, so concurrent discoveries sharing this driver instance keep separate
     * banners.
     */
    private ThreadLocal<String> initData = new ThreadLocal<>();

    @Override
    protected void preDiscoveryHook(Expect expect, UndiscoveredDeviceInfo device, String initialData) {
        // Must run before discoveredModel on this thread, or that method has no text to search.
        initData.set(initialData);
    }

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return FiberstoreSwitch3Specification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // Prompt check with 10 and banner search with 20 are passed to the builder; the banner
        // pattern doubles as the model source later.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(
                        PHASE1_PATTERN_1,
                        20)
                )
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Each dot is escaped, so it matches literally, and the identifier may appear anywhere in
        // the output. There is no capture group, so the model cannot come from here.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match(
                        "show system",
                        Matchers.regexp("1\\.3\\.6\\.1\\.4\\.1\\.52642"),
                        30)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Overrides only the model lookup; vendor and type stay fixed.
        return new SimpleResultBuilder(DeviceVendor.FIBERSTORE, DeviceType.FIBERSTORE_SWITCH_3) {
            @Override
            public String discoveredModel(MatchResult result) {
                // Searches the stored banner, not the phase 2 MatchResult. If the hook did not run
                // on this thread, get() returns null and Pattern.matcher throws
                // NullPointerException.
                final Matcher m = PHASE1_PATTERN_1.matcher(initData.get());
                final boolean matches = m.find();
                // Cleared before the branch whatever the outcome, so a reused thread never carries
                // this banner into a later discovery.
                initData.remove();
                if (matches) {
                    return m.group(1); // model name
                }
                // Without a banner line, the model is reported as null while discovery keeps the
                // fixed type.
                return null;
            }
        };
    }
}
