/*
 * Provides regex parts for a prompt ending in "(conf)#" or "(config)#", in any letter case.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class GenericConfigurePrompt extends PromptDefinition {

    private static final String REGEX_PREFIX = "";
    private static final String REGEX_LEARN_DEF = ".+?";
    /**
     * (?i) covers the whole suffix and both spaces are optional, so " (CONFIG) # " and "(conf)#"
     * both fit at the end of a line.
     */
    private static final String REGEX_SUFFIX = "(?i) ?\\((?:conf|config)\\) ?# ?$";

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
