/*
 * Describes a mode prompt such as "(sw) (config) #" that must start at the beginning of a line,
 * with the name inside the first parentheses learned lazily.
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class Hp1920sModePrompt extends PromptDefinition {

    /**
     * "(?m)^" lets "^" match after any line break. "(?-m)" then turns multiline mode off, so the
     * "$" in the suffix matches only at the very end of the input.
     */
    private static final String PREFIX = "(?m)^(?-m)\\(";
    private static final String LEARN_FRAGMENT = ".+?"; // lazy - match the closest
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
