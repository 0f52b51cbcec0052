/*
 * Supplies regex parts for a configuration prompt with a slash-separated location prefix ending in
 * ":" and a "(config)#" suffix.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class CiscoIosXrConfigurePrompt extends PromptDefinition {

    /**
     * Traced on "RP/0/RSP0/CPU0:": [\w-]+ takes RP, \d+ takes 0, [\w-]+\d+ takes RSP0, and /CPU0:
     * closes it. An optional F-digit group may come before the first number.
     */
    private static final String REGEX_PREFIX = "[\\w-]+\\/(?:F\\d[.:_-])?\\d+\\/[\\w-]+\\d+\\/CPU\\d:";
    private static final String REGEX_LEARN_DEF = ".+?";
    private static final String REGEX_SUFFIX = "\\(config\\) ?# ?$";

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
