/*
 * Returns regex parts for a "(name) (Config) #" prompt whose opening parenthesis must start a
 * line.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class Hp1920sConfigurePrompt extends PromptDefinition {

    /**
     * (?m) lets ^ match at any line start. (?-m) then turns multiline mode off, so a later $
     * anchors only at the end of the input.
     */
    private static final String REGEX_PREFIX = "(?m)^(?-m)\\(";
    private static final String REGEX_LEARN_DEF = ".+?";
    private static final String REGEX_SUFFIX = "\\) \\([Cc]onfig\\) ?# ?$";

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
