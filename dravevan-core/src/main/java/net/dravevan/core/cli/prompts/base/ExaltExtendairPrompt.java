package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: Select from 0 to 8, h:
public final class ExaltExtendairPrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = null;
    /**
     * The device offers a numbered menu instead of a command prompt; its selection line ends
     * every page.
     */
    private static final String SUFFIX = "Select from \\d+ to \\d+, h: ?$";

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
