/*
 * Returns regex parts for a "(config)# " prompt that must start a line, with no learn pattern.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class NetonixConfigurePrompt extends PromptDefinition {

    /**
     * The first character class excludes "@" and the second excludes ":". Neither may cross a line
     * break, and the suffix requires exactly one space after "#".
     */
    private static final String REGEX_PREFIX = "(?m)^(?-m)[^@\\r\\n]+[^:\\r\\n]+";
    private static final String REGEX_LEARN_DEF = null;
    private static final String REGEX_SUFFIX = "\\(config\\) ?# $";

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
