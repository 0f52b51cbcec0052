/*
 * Shared phase-1 discovery logic for Edgecore switch drivers. preDiscoveryHook stores the
 * session's initial output in a per-thread slot. Phase 1 checks the prompt and searches for
 * PHASE1_PATTERN, and phase 2 runs "dir" with enable required and looks for ".bix". The result
 * builder takes the model from the stored initial output rather than the phase match, and the type
 * from getChildType. Because of this, preDiscoveryHook must run on the same thread before the
 * builder reads the model.
 */
package net.dravevan.core.drivers.vendors.edgecore;

import java.io.IOException;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.Expect;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public abstract class EdgecoreSwitchP1DiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    /**
     * The pattern is case-insensitive and uses possessive quantifiers, so letters, digits and an
     * optional "the " are never given back. For "CLI session with the AB12-X is opened", group 1
     * is "AB12-X".
     */
    private static final Pattern PHASE1_PATTERN = Pattern.compile("(?i)CLI session with (?:the )?+([a-z]++\\d++.*?) is opened");

    /**
     * A ThreadLocal lets concurrent discoveries on one driver object each read their own initial
     * output. It holds null on a thread where preDiscoveryHook has not run.
     */
    private ThreadLocal<String> initData = new ThreadLocal<>();

    /**
     * Package-private. Subclasses in this package return the single type reported for every match.
     */
    abstract DeviceType getChildType();

    @Override
    protected void preDiscoveryHook(Expect expect, UndiscoveredDeviceInfo device, String initialData) throws IOException {
        this.initData.set(initialData);
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The check is flagged as needing enable mode. It passes when the "dir" listing contains a
        // literal ".bix".
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(
                        Phase2Configuration.P2Check.match("dir", Matchers.regexp("\\.bix"), 10)
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // The vendor is EDGECORE and the type is given as null, because discoveredType below
        // ignores its argument and returns getChildType().
        return new SimpleResultBuilder(DeviceVendor.EDGECORE, null) {
            @Override
            public DeviceType discoveredType(String model) {
                return getChildType();
            }

            @Override
            public String discoveredModel(MatchResult result) {
                // The phase match result is ignored, and the stored initial output is searched
                // again. With no match, the model is null.
                Matcher m = PHASE1_PATTERN.matcher(initData.get());
                boolean matches = m.find();
                if (matches) {
                    return m.group(1);
                } else {
                    return null;
                }
            }
        };
    }
}
