package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: /CONFiguration>
public final class AudiocodesMpPrompt extends PromptDefinition {
    private static final String PREFIX = "(?m)^(?-m)";
    /**
     * The CLI prompt is a menu path such as '/' or '/CONFiguration' and carries no hostname, so
     * nothing is learned.
     */
    private static final String LEARN_FRAGMENT = null;
    private static final String SUFFIX = "\\/[\\w/]*> ?$";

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
