/*
 * Checks enable-password discovery by LearningModeChangeHandler on a scripted session with an
 * IOS-style prompt. switchToEnable first learns the prompts with a LearningPromptRegexBuilder,
 * hands that builder to the handler, and then asks for enable mode. The handler tries the
 * candidate passwords and records the outcome on the UndiscoveredDeviceInfo. One test expects the
 * right candidate to be found after a wrong one. The other expects a lone wrong candidate to end
 * in ModeSwitchFailedException, after a cancel back to the base prompt.
 */
package net.dravevan.core.cli.mode;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.dravevan.core.ScriptedDevice;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;

import org.junit.Test;

import software.pritanor.core_api.data.EnablePassword;

public class LearningModeChangeHandlerTest {

    /**
     * The two candidates differ by id and password. The success test checks with isSameAs, so the
     * very candidate object passed in must be the one recorded as discovered.
     */
    private static final EnablePassword WRONG = EnablePassword.builder().id(1L).enablePassword("wrong").build();
    private static final EnablePassword RIGHT = EnablePassword.builder().id(2L).enablePassword("right").build();

    private static UndiscoveredDeviceInfo switchToEnable(ScriptedDevice session, EnablePassword... candidates) throws Exception {
        UndiscoveredDeviceInfo device = UndiscoveredDeviceInfo.builder()
                .address("localhost")
                .requestId("test")
                .candidateEnablePasswords(Arrays.asList(candidates))
                .build();

        LearningPromptRegexBuilder prb = LearningPromptRegexBuilder.builder()
                .expect(session.getExpect())
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .build();
        // Runs before configurePrompts, so the handler receives a builder whose prompts were
        // already learned from the session's initial Router> output.
        prb.learnAndGetFullPromptRegex();

        CliModeChangeHandler handler = new LearningModeChangeHandler(session.getExpect(), device);
        handler.configurePrompts(prb);
        handler.setEnableCommand("enable");
        handler.switchToEnableMode(device.getRequestId());

        return device;
    }

    /**
     * Reply script: an empty line redraws the base prompt, enable asks for a password, wrong keeps
     * asking, right yields the enabled prompt Router#, and ^C returns to the base prompt.
     */
    private static Map<String, String> ios() {
        Map<String, String> replies = new HashMap<>();
        replies.put("", "Router>");
        replies.put("enable", "Password: ");
        replies.put("wrong", "Password: ");
        replies.put("right", "Router#");
        replies.put("^C", "Router>");
        return replies;
    }

    @Test
    public void candidatesAreTriedUntilTheEnabledPromptShows() throws Exception {
        try (ScriptedDevice session = new ScriptedDevice("\r\nRouter>", ios())) {
            UndiscoveredDeviceInfo device = switchToEnable(session, WRONG, RIGHT);

            assertThat(device.getDiscoveredEnablePassword()).isSameAs(RIGHT);
            assertThat(device.isEnablePasswordDiscoveryComplete()).isTrue();
            assertThat(device.getPromptPostEnableModeChange()).isEqualTo("Router#");
            assertThat(session.getReceived()).containsSubsequence("enable", "wrong", "right");
        }
    }

    @Test
    public void noAcceptedCandidateCancelsBackToTheBasePromptAndFails() throws Exception {
        try (ScriptedDevice session = new ScriptedDevice("\r\nRouter>", ios())) {
            try {
                switchToEnable(session, WRONG);
                fail("mode switch should fail");
            } catch (ModeSwitchFailedException e) {
                assertThat(e.getRequestedMode()).isEqualTo(ModeSwitchType.ENABLE);
            }
            // The cancel must be the last thing sent, which shows the handler leaves the session
            // at the base prompt once the candidates run out.
            assertThat(session.getReceived()).endsWith("^C");
        }
    }
}
