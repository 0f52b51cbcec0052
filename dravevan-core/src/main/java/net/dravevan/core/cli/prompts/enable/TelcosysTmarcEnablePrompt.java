/*
 * Provides the regex fragments for a prompt where a learned name is followed by "(config)#".
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: router(config)#
public final class TelcosysTmarcEnablePrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Matches the literal "(config)#" with one optional trailing space. "router(config)#" leaves
     * "router" in front of it.
     */
    private static final String SUFFIX = "\\(config\\)# ?$";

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
