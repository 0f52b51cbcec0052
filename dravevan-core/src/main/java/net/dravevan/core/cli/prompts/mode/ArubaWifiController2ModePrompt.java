/*
 * Describes a mode prompt such as "(host) [node] (config) #", where the prefix skips the first
 * parenthesised name and the lazily learned part is the text inside the square brackets.
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class ArubaWifiController2ModePrompt extends PromptDefinition {

    private static final String PREFIX = "\\(.+?\\) ?\\[";
    private static final String LEARN_FRAGMENT = ".+?"; // lazy - match the closest
    /**
     * The closing bracket must be followed by one space, then a parenthesised mode, then "#" and
     * the end of the input.
     */
    private static final String SUFFIX = "\\] \\(.+\\) ?# ?$";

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
