/*
 * Describes a mode prompt made of "Vty-" plus digits and a parenthesised mode ending in "#", with
 * no learned fragment.
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class EdgecoreModePrompt extends PromptDefinition {

    private static final String PREFIX = "Vty-\\d+";
    /**
     * Null rather than a pattern, so this definition offers nothing to learn between the prefix
     * and the suffix.
     */
    private static final String LEARN_FRAGMENT = null;
    /**
     * "#" must be the very last character, with no space before or after it, as in
     * "Vty-0(config)#".
     */
    private static final String SUFFIX = "\\(.+\\)#$";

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
