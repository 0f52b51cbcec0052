/*
 * Describes a mode prompt where a lazily learned name may be followed by a bracketed tag before
 * the parenthesised mode and "#".
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class MlnxosModePrompt extends PromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?"; // lazy - match the closest
    /**
     * Matches both "sw (config) #" and "sw [node: master] (config) #". The bracket group is
     * optional, and each single space around it may be absent.
     */
    private static final String SUFFIX = " ?(?:\\[.+\\])? ?\\(.+\\) ?# ?$";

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
