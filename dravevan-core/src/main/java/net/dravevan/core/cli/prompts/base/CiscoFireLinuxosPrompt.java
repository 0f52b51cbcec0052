package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: >
public final class CiscoFireLinuxosPrompt extends PromptDefinition {
    private static final String PREFIX = "(?m)^(?-m)";
    /**
     * The Fire Linux OS prompt is a bare '>' at a line start. An empty string rather than null,
     * because the enabled prompts of the same specifications learn.
     */
    private static final String LEARN_FRAGMENT = "";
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
