package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: (SeaChangeCableHead) >
public final class HarmonicBasePrompt extends PromptDefinition {
    private static final String PREFIX = "\\(.+?\\)";
    /**
     * An empty string rather than null; the parenthesised name is already inside the prefix.
     */
    private static final String LEARN_FRAGMENT = "";
    private static final String SUFFIX = " ?> ?$";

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
