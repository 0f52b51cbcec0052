/*
 * Provides the regex fragments for an enable prompt where a parenthesized tag comes before a
 * bracketed name and "#".
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: (W2) [controller] #
public final class ArubaWifiController2EnablePrompt extends PromptDefinition {
    /**
     * Reluctantly consumes the first parenthesized group and the opening bracket. For "(W2)
     * [controller] #" this covers "(W2) [", so the learn fragment starts at "controller".
     */
    private static final String PREFIX = "\\(.+?\\) ?\\[";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "\\] ?# ?$";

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
