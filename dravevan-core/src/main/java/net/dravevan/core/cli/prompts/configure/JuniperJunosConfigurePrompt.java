/*
 * Returns regex parts that accept any non-empty text ending in "#", with a null learn pattern.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class JuniperJunosConfigurePrompt extends PromptDefinition {

    /**
     * Without DOTALL the greedy .+ stops at line breaks. It takes text such as "user@host" and
     * backtracks to leave the final "# " for the suffix.
     */
    private static final String REGEX_PREFIX = ".+";
    private static final String REGEX_LEARN_DEF = null;
    private static final String REGEX_SUFFIX = "# ?$";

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
