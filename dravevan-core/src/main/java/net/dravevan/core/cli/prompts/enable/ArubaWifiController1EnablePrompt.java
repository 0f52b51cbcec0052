/*
 * Provides the prefix, learn and suffix regex fragments for an enable prompt of the form (name)#.
 * The text inside the parentheses is left to the learn fragment.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: (controller)#
public final class ArubaWifiController1EnablePrompt extends PromptDefinition {
    private static final String PREFIX = "\\(";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Matches ")" and "#", each with one optional space around it, then the end of input. Both
     * "(controller)#" and "(controller) # " end this way.
     */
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
