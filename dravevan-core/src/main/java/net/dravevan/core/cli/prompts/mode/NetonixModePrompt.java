/*
 * Describes a mode prompt that must start a line, whose leading text has no learned fragment and
 * whose parenthesised mode is followed by "#" and exactly one space.
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class NetonixModePrompt extends PromptDefinition {

    /**
     * Multiline mode is on only for "^", so the prompt must start a line. The first run excludes
     * "@" and the second excludes ":", and neither run can cross a line break.
     */
    private static final String PREFIX = "(?m)^(?-m)[^@\\r\\n]+[^:\\r\\n]+";
    private static final String LEARN_FRAGMENT = null;
    /**
     * Unlike the other mode suffixes, the space after "#" is mandatory here, so "sw(config)#"
     * without it does not match.
     */
    private static final String SUFFIX = "\\(.+\\) ?# $";

    @Override
    public String getPrefixRegex() {
        return PREFIX;
    }

    @Override
    public String getLearnRegex() {
        return LEARN_FRAGMENT;
    }

    @Override
    public String getSuffixRegex() {
        return SUFFIX;
    }
}
