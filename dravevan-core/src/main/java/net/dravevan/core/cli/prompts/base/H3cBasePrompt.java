/*
 * Matches a base prompt such as '<WX3020H>', learning the text inside the angle brackets as group
 * 1.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: <WX3020H>
public final class H3cBasePrompt extends PromptDefinition {
    /**
     * '~?' is greedy, so a leading '~' is kept out of the learned name.
     */
    private static final String PREFIX = "<~?";
    /**
     * Requires at least one letter between the angle brackets.
     */
    private static final String LEARN_FRAGMENT = ".*?[a-zA-Z]+?.*?";
    private static final String SUFFIX = "> ?$";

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
