package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: FPR-A /system #
public final class CiscoFxosPrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * An optional scope path such as ' /system' may follow the learned name.
     */
    private static final String SUFFIX = "(?: \\/[\\w/-]+)? ?# ?$";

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
