/*
 * Returns the regex parts for a prompt ending in "(config-system)#", with a lazy learn part before
 * that suffix.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class AudiocodesMediantConfigurePrompt extends PromptDefinition {

    private static final String REGEX_PREFIX = "";
    private static final String REGEX_LEARN_DEF = ".+?";
    /**
     * (?i) makes the suffix ignore case, so "(CONFIG-SYSTEM) # " fits as well as
     * "(config-system)#".
     */
    private static final String REGEX_SUFFIX = "(?i) ?\\(config-system\\) ?# ?$";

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
