/*
 * Provides the regex fragments for an enable prompt that ends in "#" and may carry slash-separated
 * status parts.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: test/pri/act#
public final class CiscoAsaEnablePrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * The optional group takes a slash-led tail before "#". For "test/pri/act#" it covers
     * "/pri/act", leaving "test" ahead of it.
     */
    private static final String SUFFIX = "(?:\\/.+?)? ?# ?$";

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
