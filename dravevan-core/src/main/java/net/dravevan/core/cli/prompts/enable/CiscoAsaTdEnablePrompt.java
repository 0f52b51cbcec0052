/*
 * Provides the regex fragments for a prompt that ends in ">", such as "firewall>". There is no
 * required prefix.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: firewall>
public final class CiscoAsaTdEnablePrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Allows one optional space on each side of ">". So "firewall>" and "firewall > " both satisfy
     * the end of input.
     */
    private static final String SUFFIX = " ?> ?$";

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
