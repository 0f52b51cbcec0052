package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: XW.v6.1.7#
public final class UbntGenericPrompt extends PromptDefinition {
    private static final String PREFIX = "";
    /**
     * Group 1 of the full regex is the firmware-prefixed name, such as 'XW.v6.1.7', which the
     * discovery driver reads to tell the product lines apart.
     */
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "# $";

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
