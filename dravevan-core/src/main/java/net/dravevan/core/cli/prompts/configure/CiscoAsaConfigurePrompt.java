/*
 * Provides regex parts for a configuration prompt ending in "(conf)#" or "(config)#", optionally
 * preceded by a slash segment.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class CiscoAsaConfigurePrompt extends PromptDefinition {

    private static final String REGEX_PREFIX = "";
    private static final String REGEX_LEARN_DEF = ".+?";
    /**
     * The inline (?i) comes after the optional "/..." group, so only the text from the parenthesis
     * onward ignores case. For example, "/ctx (CONF)# " fits.
     */
    private static final String REGEX_SUFFIX = "(?:\\/.+)?(?i) ?\\((?:conf|config)\\) ?# ?$";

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
