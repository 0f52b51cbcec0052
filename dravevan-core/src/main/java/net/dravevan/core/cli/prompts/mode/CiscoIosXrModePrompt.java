/*
 * Describes a mode prompt that starts with a node path ending in a CPU tag and a colon, followed
 * by the learned name and a parenthesised mode before "#".
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class CiscoIosXrModePrompt extends PromptDefinition {

    /**
     * Matches "RP/0/RSP0/CPU0:" as "RP", "/", "0", "/RSP0" and "/CPU0:". The optional "F\d" group,
     * followed by one of ".:_-", allows a piece such as "F0_1" in place of the plain second
     * number.
     */
    private static final String PREFIX = "[\\w-]+\\/(?:F\\d[.:_-])?\\d+\\/[\\w-]+\\d+\\/CPU\\d:";
    private static final String LEARN_FRAGMENT = ".+?"; // lazy - match the closest
    private static final String SUFFIX = "\\(.+\\) ?# ?$";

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
