/*
 * Identifies Mediant devices during discovery. An identity check looks for "AudioCodes", phase 1
 * scores the prompt and an optional "AudioCodes" match, and phase 2 runs "show system version" in
 * enable mode against three patterns. The result builder keeps the match it was given in
 * discoveredModel and reads it again in discoveredType, so discoveredModel must run first on the
 * same builder instance. Each call to resultBuilder creates a fresh builder with its own stored
 * match.
 */
package net.dravevan.core.drivers.vendors.audiocodes;

import static net.sf.expectit.matcher.Matchers.regexp;

import java.util.regex.MatchResult;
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

/**
 * Sequence of commands and expected responses
 * <block>
 * M800B#show system version
 * <p>
 * AudioCodes Mediant SW/3000 series, SW Ver: 7.00A.374.538, HW Ver: D, HW Board Type: 69,
 * License Type: 1667, Dsp Ver: Flash 216.1.9.16.0.1.1
 * </block>
 */

@Slf4j
public class AudiocodesMediantDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    /**
     * This is matched case-sensitively, so "Audiocodes" would not count.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("AudioCodes");

    /**
     * Each of these three patterns catches a different output layout. For the sample above, only
     * PHASE2_REGEX3 matches, finding "HW Board Type: 69"; the "Board:" and "HardwareVersion:"
     * forms are absent from it.
     */
    private static final Pattern PHASE2_REGEX1 = Pattern.compile("Board:\\h+(Mediant .+)");
    /**
     * The leading ";? ?" takes in an optional semicolon and space, so the whole match can begin
     * with them.
     */
    private static final Pattern PHASE2_REGEX2 = Pattern.compile(";? ?Hardware[Vv]ersion: ([Mm].+)");
    private static final Pattern PHASE2_REGEX3 = Pattern.compile(";? ?([Hh][Ww] [Bb]oard [Tt]ype: \\d+)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AudiocodesMediantSpecification.getInstance();
    }

    /**
     * The check is case-sensitive, and identity must be non-null because contains is called on it.
     */
    @Override
    public boolean serverIdentityCheck(final String identity) {
        return identity.contains("AudioCodes");
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt check is on with 10 as its number, and the "AudioCodes" find is optional with
        // 30 as its number.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // All three checks send the same command and differ only in pattern and number. Here the
        // board-name form carries 30 and the other two carry 20.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(P2Check.match("show system version", regexp(PHASE2_REGEX1), 30))
                .p2check(P2Check.match("show system version", regexp(PHASE2_REGEX2), 20))
                .p2check(P2Check.match("show system version", regexp(PHASE2_REGEX3), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // No fixed device type is passed here (null); discoveredType below works the type out from
        // the stored match instead.
        return new SimpleResultBuilder(DeviceVendor.AUDIOCODES, null) {

            // This field is set by discoveredModel and holds the match that discoveredType
            // inspects. It is null until discoveredModel runs.
            MatchResult r;

            @Override
            public DeviceType discoveredType(final String model) {
                // r.group() is the whole match, not the captured group. A PHASE2_REGEX1 hit such
                // as "Board: Mediant 800" lands here.
                if (r.group().contains("Mediant")) {
                    return DeviceType.AUDIOCODES_MEDIANT;
                }

                // String.matches needs the entire match text to fit PHASE2_REGEX2, which is true
                // for a match that pattern produced itself.
                if (r.group().matches(PHASE2_REGEX2.pattern())) {
                    return DeviceType.AUDIOCODES_MEDIANT;
                }

                // This catches PHASE2_REGEX3 hits. For example, " HW Board Type: 69" lowercases to
                // contain "board type".
                if (r.group().toLowerCase().contains("board type")) {
                    return DeviceType.AUDIOCODES_MEDIANT;
                }

                // This is reached only when the stored match fits none of the three forms.
                throw new RuntimeException("Unhandled result in device type identification");
            }

            @Override
            public String discoveredModel(final MatchResult result) {
                // The match is stored before delegating, so that a later discoveredType call can
                // see it.
                r = result;
                return super.discoveredModel(result);
            }
        };
    }
}
