package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: *A:router#
public final class NokiaTimosPrompt extends PromptDefinition {
    /**
     * An optional '*' (unsaved configuration) and the active CPM slot, 'A:' or 'B:'.
     */
    private static final String PREFIX = "\\*?[AB]:";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "# ?$";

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
