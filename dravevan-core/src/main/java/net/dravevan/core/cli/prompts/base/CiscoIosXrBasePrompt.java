/*
 * Matches a base prompt such as 'RP/0/RSP0/CPU0:router>', learning the name after 'CPU' plus digit
 * plus ':' as group 1.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: RP/0/RSP0/CPU0:router>
public final class CiscoIosXrBasePrompt extends PromptDefinition {
    /**
     * Every group here is non-capturing, so the name stays group 1; an optional 'F', digit and
     * separator may come before the second number.
     */
    private static final String PREFIX = "[\\w-]+?\\/(?:F\\d[.:_-])?\\d+\\/[\\w-]+?\\d+?\\/CPU\\d:";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "> ?$";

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
