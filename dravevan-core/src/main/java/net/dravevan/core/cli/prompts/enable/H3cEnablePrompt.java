/*
 * Provides the regex fragments for a prompt made of a bracketed name, such as "[WX3020H]".
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: [WX3020H]
public final class H3cEnablePrompt extends PromptDefinition {
    /**
     * Allows an optional "~" after "[", so "[~WX3020H]" also matches.
     */
    private static final String PREFIX = "\\[~?";
    /**
     * Needs at least one ASCII letter, so "WX3020H" qualifies but a digits-only name like "123"
     * cannot.
     */
    private static final String LEARN_FRAGMENT = ".*?[a-zA-Z]+?.*?";
    private static final String SUFFIX = "\\] ?$";

    @Override
    public String getPrefixRegex() { return PREFIX; }

    @Override
    public String getLearnRegex() { return LEARN_FRAGMENT; }

    @Override
    public String getSuffixRegex() { return SUFFIX; }
}
