/*
 * Builds prompt-matching regexes where part of each prompt may first have to be read from the live
 * Expect stream. learnAndGetFullPromptRegex must run before the other two methods. It checks that
 * the prompts agree on whether to learn, waits for a prompt on the stream and stores the captured
 * text. getFullPromptRegex and configureCliModeChangeHandler then splice that quoted fragment
 * between each prompt's prefix and suffix regex. The shared state is the two mutable fields set by
 * the learning call.
 */
package net.dravevan.core.cli.prompt;

import java.io.IOException;

import lombok.Builder;
import lombok.NonNull;

import net.sf.expectit.Expect;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.mode.CliModeChangeHandler;
import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.cli.util.TailingRegexp;

public class LearningPromptRegexBuilder implements DevicePromptRegexBuilder {

    private final Expect expect;
    private final PromptDefinition basePrompt;
    private final PromptDefinition enabledPrompt;
    private final PromptDefinition modePrompt;
    private final PromptDefinition configurePrompt;

    /**
     * Null until learnAndGetFullPromptRegex runs, which is the condition the other two methods
     * check; afterwards true if the prompts carry a learn regex and false if none do.
     */
    private Boolean promptRequiresLearning = null;
    /**
     * Text captured from the device, wrapped in \Q...\E so it is matched literally; it is only
     * read when promptRequiresLearning is true.
     */
    private String learnedPromptFragment = null;

    @Builder
    private LearningPromptRegexBuilder(@NonNull Expect expect, @NonNull PromptDefinition basePrompt,
            PromptDefinition enabledPrompt, PromptDefinition modePrompt, PromptDefinition configurePrompt) {
        this.expect = expect;
        this.basePrompt = basePrompt;
        this.enabledPrompt = enabledPrompt;
        this.modePrompt = modePrompt;
        this.configurePrompt = configurePrompt;
    }

    @Override
    public String getFullPromptRegex() {
        // Throws until learnAndGetFullPromptRegex has set the learning flag.
        if (promptRequiresLearning == null) {
            throw new IllegalStateException("Prompt prefix not yet learned - need to learn before this method can be called");
        }

        // Joins each present prompt as prefix + learned fragment + suffix, separated by |, in the
        // order base, enabled, mode, configure; e.g. with fragment \Qr1\E, base P1/S1 and enabled
        // P2/S2 only, the result is P1\Qr1\ES1|P2\Qr1\ES2.
        StringBuilder promptRegex = new StringBuilder();

        promptRegex.append(basePrompt.getPrefixRegex());
        if (promptRequiresLearning) {
            promptRegex.append(learnedPromptFragment);
        }
        promptRegex.append(basePrompt.getSuffixRegex());

        if (enabledPrompt != null) {
            promptRegex.append("|");

            promptRegex.append(enabledPrompt.getPrefixRegex());
            if (promptRequiresLearning) {
                promptRegex.append(learnedPromptFragment);
            }
            promptRegex.append(enabledPrompt.getSuffixRegex());
        }

        if (modePrompt != null) {
            promptRegex.append("|");

            promptRegex.append(modePrompt.getPrefixRegex());
            if (promptRequiresLearning) {
                promptRegex.append(learnedPromptFragment);
            }
            promptRegex.append(modePrompt.getSuffixRegex());
        }

        if (configurePrompt != null) {
            promptRegex.append("|");

            promptRegex.append(configurePrompt.getPrefixRegex());
            if (promptRequiresLearning) {
                promptRegex.append(learnedPromptFragment);
            }
            promptRegex.append(configurePrompt.getSuffixRegex());
        }

        return promptRegex.toString();
    }

    @Override
    public String learnAndGetFullPromptRegex() throws IOException {
        // verify all prompts have the same fragment learning/ignore policy set
        int shouldLearn = 0;
        int shouldNotLearn = 0;

        if (basePrompt != null) {
            if (basePrompt.getLearnRegex() == null) {
                shouldNotLearn++;
            } else {
                shouldLearn++;
            }
        }

        if (enabledPrompt != null) {
            if (enabledPrompt.getLearnRegex() == null) {
                shouldNotLearn++;
            } else {
                shouldLearn++;
            }
        }

        if (modePrompt != null) {
            if (modePrompt.getLearnRegex() == null) {
                shouldNotLearn++;
            } else {
                shouldLearn++;
            }
        }

        if (configurePrompt != null) {
            if (configurePrompt.getLearnRegex() == null) {
                shouldNotLearn++;
            } else {
                shouldLearn++;
            }
        }

        // A mix of prompts with and without a learn regex is rejected; if every prompt lacks one,
        // shouldLearn stays 0 and the non-learning branch runs.
        if (shouldLearn > 0 && shouldNotLearn > 0) {
            throw new IllegalStateException("Prompts do not have same fragment learning behaviour");
        }

        if (shouldLearn > 0) {
            // prompt fragment learning is requested

            promptRequiresLearning = true;

            // (?m) lets ^ match at the start of any line, so the prompt must begin a line; (?-m)
            // then turns multiline back off so anchors in the prefix and suffix keep their
            // single-line meaning.
            String regexMultilineModifier = "(?m)^" + "(?-m)";
            // One slot for the base prompt plus one each for enabled and configure prompts; with
            // only configurePrompt present the length is 2 and it lands in slot 1, with both
            // present it is 3 and the slots are 0, 1, 2.
            Matcher<?>[] promptMatchers = new Matcher[1];
            if (enabledPrompt != null) {
                promptMatchers = new Matcher[2];
            }
            if (configurePrompt != null) {
                promptMatchers = new Matcher[promptMatchers.length + 1];
            }

            if (basePrompt != null) {
                // The parentheses around the learn regex make it capture group 1, which the expect
                // call below reads as the fragment.
                String regex = basePrompt.getPrefixRegex() + "(" + basePrompt.getLearnRegex() + ")" + basePrompt.getSuffixRegex();
                // The prefix may already start with the modifier; prepending only when absent
                // avoids doubling it.
                if (!regex.startsWith(regexMultilineModifier)) {
                    regex = regexMultilineModifier + regex;
                }

                promptMatchers[0] = new TailingRegexp(regex);
            }

            if (enabledPrompt != null) {
                String regex = enabledPrompt.getPrefixRegex() + "(" + enabledPrompt.getLearnRegex() + ")" + enabledPrompt.getSuffixRegex();
                if (!regex.startsWith(regexMultilineModifier)) {
                    regex = regexMultilineModifier + regex;
                }

                promptMatchers[1] = new TailingRegexp(regex);
            }

            if (configurePrompt != null) {
                String regex = configurePrompt.getPrefixRegex() + "(" + configurePrompt.getLearnRegex() + ")" + configurePrompt.getSuffixRegex();
                if (!regex.startsWith(regexMultilineModifier)) {
                    regex = regexMultilineModifier + regex;
                }

                // Uses the last slot rather than a fixed index, since the configure slot is 1 or 2
                // depending on whether enabledPrompt is present.
                promptMatchers[promptMatchers.length - 1] = new TailingRegexp(regex);
            }


            // will throw IOException if it doesn't match
            String fragment = expect.expect(Matchers.anyOf(promptMatchers)).group(1); // learned fragment is group 1

            // Quoting means characters such as . in the captured text, e.g. a fragment r1.lab,
            // match only themselves once spliced into later regexes.
            learnedPromptFragment = "\\Q" + fragment + "\\E"; // learned text is taken literally
        } else {
            // prompts do not need learning
            promptRequiresLearning = false;

            // The flag is set to false first because getFullPromptRegex throws while it is still
            // null.
            String fullPromptRegex = getFullPromptRegex();

            // will throw IOException if it doesn't match
            expect.expect(new TailingRegexp(fullPromptRegex));
        }

        // Both branches end here, returning the regex built from the now-set state.
        return getFullPromptRegex();
    }

    @Override
    public void configureCliModeChangeHandler(CliModeChangeHandler mch) {
        // Same precondition as getFullPromptRegex: learnAndGetFullPromptRegex must have run first.
        if (promptRequiresLearning == null) {
            throw new IllegalStateException("Prompt prefix not yet learn - need to learn before this method can be called");
        }

        // Each present prompt gets its own regex, prefix + learned fragment + suffix, passed to
        // the matching setter; only base, enabled and configure prompts are handed over, and a
        // fresh StringBuilder per prompt keeps the regexes from running together.
        StringBuilder prb = new StringBuilder();

        prb.append(basePrompt.getPrefixRegex());
        if (promptRequiresLearning) {
            prb.append(learnedPromptFragment);
        }
        prb.append(basePrompt.getSuffixRegex());
        mch.setBasePromptRegex(prb.toString());

        if (enabledPrompt != null) {
            prb = new StringBuilder();
            prb.append(enabledPrompt.getPrefixRegex());
            if (promptRequiresLearning) {
                prb.append(learnedPromptFragment);
            }
            prb.append(enabledPrompt.getSuffixRegex());
            mch.setEnabledPromptRegex(prb.toString());
        }

        if (configurePrompt != null) {
            prb = new StringBuilder();
            prb.append(configurePrompt.getPrefixRegex());
            if (promptRequiresLearning) {
                prb.append(learnedPromptFragment);
            }
            prb.append(configurePrompt.getSuffixRegex());
            mch.setConfigurePromptRegex(prb.toString());
        }
    }
}
