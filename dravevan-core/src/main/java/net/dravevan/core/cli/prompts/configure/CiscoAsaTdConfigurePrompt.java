/*
 * Returns regex parts whose suffix accepts any text ending in "#", with an optional space on
 * either side of it.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class CiscoAsaTdConfigurePrompt extends PromptDefinition {

    private static final String REGEX_PREFIX = "";
    private static final String REGEX_LEARN_DEF = ".+?";
    /**
     * No "(config)" marker is required here, so a line such as "fw# " fits.
     */
    private static final String REGEX_SUFFIX = " ?# ?$";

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
