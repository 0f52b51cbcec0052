/*
 * Returns regex parts for a "Vty-" plus digits prefix and an exact "(config)#" suffix;
 * getLearnRegex returns null.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class EdgecoreConfigurePrompt extends PromptDefinition {

    private static final String REGEX_PREFIX = "Vty-\\d+";
    private static final String REGEX_LEARN_DEF = null;
    /**
     * No optional spaces are allowed, so "(config)#" must end the line exactly, and "(config)# "
     * with a trailing space does not fit.
     */
    private static final String REGEX_SUFFIX = "\\(config\\)#$";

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
