/*
 * Describes a mode prompt made of "Vty-" plus digits and a parenthesised mode ending in "#", with
 * no learned fragment.
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class IgnitenetFusionswitchModePrompt extends PromptDefinition {

    private static final String PREFIX = "Vty-\\d+";
    /**
     * Null rather than a pattern, so nothing is offered to learn between the prefix and the
     * suffix.
     */
    private static final String LEARN_FRAGMENT = null;
    /**
     * "#" must end the input directly, as in "Vty-1(config)#", so a trailing space makes the match
     * fail.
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
