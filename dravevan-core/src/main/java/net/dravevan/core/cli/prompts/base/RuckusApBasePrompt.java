/*
 * Matches only the fixed prompt 'rkscli:' with an optional trailing space at the end. The prefix
 * is empty and getLearnRegex returns null, so this prompt has no name part.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: rkscli:
public final class RuckusApBasePrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = null;
    private static final String SUFFIX = "rkscli: ?$";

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
