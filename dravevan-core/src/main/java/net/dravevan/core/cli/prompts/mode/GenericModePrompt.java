/*
 * Describes a mode prompt such as "router(config)#" or "router (config) # ": a lazily learned name
 * followed by a parenthesised mode and "#", where each space is optional.
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class GenericModePrompt extends PromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?"; // lazy - match the closest
    /**
     * The lazy learn fragment stops at the first point where this suffix can reach the end of the
     * input.
     */
    private static final String SUFFIX = " ?\\(.+\\) ?# ?$";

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
