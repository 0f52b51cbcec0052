/*
 * Matches a bare '->' at the start of a line; the learn fragment is null, so the regex is the
 * prefix and suffix joined.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: ->
public final class HpeVirtualConnectPrompt extends PromptDefinition {
    /**
     * A '->' that ends the input but does not begin its line does not match.
     */
    private static final String PREFIX = "(?m)^(?-m)";
    private static final String LEARN_FRAGMENT = null;
    private static final String SUFFIX = "-> ?$";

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
