/*
 * Provides the regex fragments for a "(name)#" prompt that must begin a line.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: (UBNT)#
public final class UbntEsEnablePrompt extends PromptDefinition {
    /**
     * The "(?m)^" then "(?-m)" pair anchors "(" at a line start while leaving "$" to mean end of
     * input. "(UBNT)#" yields "UBNT".
     */
    private static final String PREFIX = "(?m)^(?-m)\\(";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "\\) ?# ?$";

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
