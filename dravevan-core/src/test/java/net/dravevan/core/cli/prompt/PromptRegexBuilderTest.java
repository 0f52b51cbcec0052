/*
 * Checks the prompt regexes built from prompt classes. The first test compiles single prompts and
 * the SimplePromptRegexBuilder union of base, enable and configure prompts. The second lets a
 * LearningPromptRegexBuilder read the hostname from a scripted session and checks that the
 * hostname is matched literally. The third expects an IllegalStateException when a learning prompt
 * is combined with a fixed one.
 */
package net.dravevan.core.cli.prompt;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.core.ScriptedDevice;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.base.UbntGenericPrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.EdgecoreEnablePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;

import org.junit.Test;

public class PromptRegexBuilderTest {

    @Test
    public void fullPromptRegexCapturesTheLearnFragmentAsGroupOne() {
        Matcher ubnt = Pattern.compile(new UbntGenericPrompt().getPromptRegex()).matcher("XW.v6.1.7# ");
        assertThat(ubnt.find()).isTrue();
        // Group one holds the part a prompt learns; for UbntGenericPrompt on this input that is
        // the text before the "# ", XW.v6.1.7.
        assertThat(ubnt.group(1)).isEqualTo("XW.v6.1.7");

        // a prompt that learns nothing adds no group
        assertThat(Pattern.compile(new EdgecoreEnablePrompt().getPromptRegex()).matcher("Vty-0#").groupCount()).isZero();

        Pattern all = Pattern.compile(SimplePromptRegexBuilder.builder()
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .build().getFullPromptRegex());
        assertThat(all.matcher("banner\r\nRouter>").find()).isTrue();
        assertThat(all.matcher("Router(config)#").find()).isTrue();
        // A user-name question matches none of the three prompts in the union.
        assertThat(all.matcher("Username: ").find()).isFalse();
    }

    @Test
    public void learnedHostnameIsTakenLiterallyIntoEveryPrompt() throws Exception {
        try (ScriptedDevice device = new ScriptedDevice("\r\nsw-1.lab>", Collections.emptyMap())) {
            LearningPromptRegexBuilder prb = LearningPromptRegexBuilder.builder()
                    .expect(device.getExpect())
                    .basePrompt(new GenericBasePrompt())
                    .enabledPrompt(new GenericEnablePrompt())
                    .modePrompt(new GenericModePrompt())
                    .configurePrompt(new GenericConfigurePrompt())
                    .build();

            Pattern full = Pattern.compile(prb.learnAndGetFullPromptRegex());

            // The hostname learned from sw-1.lab> carries over to the enable, mode and configure
            // forms of the prompt.
            assertThat(full.matcher("sw-1.lab#").find()).isTrue();
            assertThat(full.matcher("sw-1.lab(config-if)#").find()).isTrue();
            // The dot in the learned hostname is matched literally, so sw-1xlab is rejected, and
            // so is a different hostname.
            assertThat(full.matcher("sw-1xlab#").find()).isFalse();
            assertThat(full.matcher("other#").find()).isFalse();
        }
    }

    @Test(expected = IllegalStateException.class)
    public void learningAndFixedPromptsCannotBeMixed() throws Exception {
        try (ScriptedDevice device = new ScriptedDevice("\r\nVty-0>", Collections.emptyMap())) {
            LearningPromptRegexBuilder.builder()
                    .expect(device.getExpect())
                    .basePrompt(new GenericBasePrompt())
                    .enabledPrompt(new EdgecoreEnablePrompt())
                    .build()
                    .learnAndGetFullPromptRegex();
        }
    }
}
