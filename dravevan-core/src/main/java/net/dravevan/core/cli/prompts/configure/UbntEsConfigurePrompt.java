/*
 * Gives regex parts for a "(name) (Config) #" prompt at a line start, matching
 * Hp1920sConfigurePrompt except for the learn part.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class UbntEsConfigurePrompt extends PromptDefinition {

    private static final String REGEX_PREFIX = "(?m)^(?-m)\\(";
    /**
     * Here .+ is greedy rather than lazy, so the learn part runs as far as it can, then backtracks
     * until the suffix matches.
     */
    private static final String REGEX_LEARN_DEF = ".+";
    private static final String REGEX_SUFFIX = "\\) \\([Cc]onfig\\) ?# ?$";

    @Override
    public String getPrefixRegex() {
        return REGEX_PREFIX;
    }

    @Override
    public String getLearnRegex() {
        return REGEX_LEARN_DEF;
    }

    @Override
    public String getSuffixRegex() {
        return REGEX_SUFFIX;
    }
}
