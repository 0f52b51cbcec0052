/*
 * Matches a base prompt ending in '->' with an optional trailing space. The name fragment is lazy
 * and may match nothing, so a prompt that is only '->' is still accepted.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: OS6450->
public final class OmniswitchBasePrompt extends PromptDefinition {
    private static final String PREFIX = "";
    /**
     * May be empty, because the default prompt is a bare '->'.
     */
    private static final String LEARN_FRAGMENT = ".*?";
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
