/*
 * Provides the regex fragments for a prompt made only of "Vty-", digits and "#". There is no
 * learnable part.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: Vty-0#
public final class IgnitenetFusionswitchEnablePrompt extends PromptDefinition {
    /**
     * Matches "Vty-" and at least one digit, as in "Vty-0".
     */
    private static final String PREFIX = "Vty-\\d+?";
    private static final String LEARN_FRAGMENT = null;
    /**
     * Allows no space after "#". "Vty-0#" matches, but "Vty-0# " does not.
     */
    private static final String SUFFIX = "#$";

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
