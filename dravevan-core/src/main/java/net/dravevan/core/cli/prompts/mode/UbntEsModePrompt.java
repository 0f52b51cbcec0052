/*
 * Describes a mode prompt such as "(sw) (config) #" that must start a line, learning the text
 * inside the first parentheses with a greedy fragment rather than a lazy one.
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class UbntEsModePrompt extends PromptDefinition {

    private static final String PREFIX = "(?m)^(?-m)\\(";
    /**
     * Greedy, so it takes the longest text that still leaves ") (…) #" at the end. With "(sw)
     * (config) #", that text is still "sw".
     */
    private static final String LEARN_FRAGMENT = ".+";
    private static final String SUFFIX = "\\) \\(.+\\) ?# ?$";

    @Override
    public String getPrefixRegex() {
        return PREFIX;
    }

    @Override
    public String getLearnRegex() {
        return LEARN_FRAGMENT;
    }

    @Override
    public String getSuffixRegex() {
        return SUFFIX;
    }
}
