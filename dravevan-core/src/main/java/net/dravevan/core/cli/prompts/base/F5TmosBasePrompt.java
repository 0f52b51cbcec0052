package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: [root@bigip1:Active:Standalone] config #
public final class F5TmosBasePrompt extends PromptDefinition {
    private static final String PREFIX = "\\[";
    /**
     * The user name is learned, as in the enabled (tmsh) prompt.
     */
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "@.+?\\].*?# ?$";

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
