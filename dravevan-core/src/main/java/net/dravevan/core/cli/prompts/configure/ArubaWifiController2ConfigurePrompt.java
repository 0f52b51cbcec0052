/*
 * Gives prefix, learn and suffix regexes for a prompt shaped like "(a) [b] (config) #", with the
 * learn part falling between the square brackets.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class ArubaWifiController2ConfigurePrompt extends PromptDefinition {

    /**
     * The lazy .+? stops at the first ")", and " ?" lets the "[" follow with or without a space.
     */
    private static final String REGEX_PREFIX = "\\(.+?\\) ?\\[";
    private static final String REGEX_LEARN_DEF = ".+?";
    private static final String REGEX_SUFFIX = "\\] \\(config\\) ?# ?$";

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
