/*
 * Provides the regex fragments for a "hostname>" prompt. The hostname is taken by the reluctant
 * prefix, and the learn fragment is null.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: hostname> (example: router-1> )
public final class JuniperJunosEnablePrompt extends PromptDefinition {
    private static final String PREFIX = ".+?";
    private static final String LEARN_FRAGMENT = null;
    /**
     * Allows one optional space after ">". Both "router-1>" and "router-1> " end the input this
     * way.
     */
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
