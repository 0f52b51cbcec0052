/*
 * Provides the regex fragments for a "user@name(config)>" prompt. The part after "@" is left to
 * the learn fragment.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: user@switch(config)>
public final class ExablazeFusionEnablePrompt extends PromptDefinition {
    /**
     * "(?m)^" anchors at the start of any line. "(?-m)" then turns multiline off for the rest, so
     * a later "$" means end of input. Here it consumes "user@".
     */
    private static final String PREFIX = "(?m)^(?-m).+?@";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "\\(config\\)> ?$";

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
