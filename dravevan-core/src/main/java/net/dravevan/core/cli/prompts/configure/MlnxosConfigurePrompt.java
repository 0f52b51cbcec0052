/*
 * Provides regex parts for a case-insensitive "(conf)#" or "(config)#" prompt that may carry a
 * bracketed segment before the parenthesis.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class MlnxosConfigurePrompt extends PromptDefinition {

    private static final String REGEX_PREFIX = "";
    private static final String REGEX_LEARN_DEF = ".+?";
    /**
     * The optional \[.+\] group is greedy, so with " [a] [b] (config) # " it spans from the first
     * "[" to the last "]".
     */
    private static final String REGEX_SUFFIX = "(?i) ?(?:\\[.+\\])? ?\\((?:conf|config)\\) ?# ?$";

    @Override
    public String getPrefixRegex() {
        return REGEX_PREFIX;
    }

    @Override
    public String getLearnRegex() {
        return REGEX_LEARN_DEF;
    }

    @Override
    public String getSuffixRegex() {
        return REGEX_SUFFIX;
    }
}
