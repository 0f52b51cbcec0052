/*
 * Matches a prompt such as 'Summit48si:12 #', learning the name before the colon and number as
 * group 1.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: Summit48si:12 #
public final class ExtremewarePrompt extends PromptDefinition {
    /**
     * A leading '* ' marks unsaved configuration.
     */
    private static final String PREFIX = "(?:\\* )?";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * For '* Summit48si:12 #' the prefix takes '* ', the group takes 'Summit48si' and the suffix
     * takes ':12 #'.
     */
    private static final String SUFFIX = ":\\d+ ?# ?$";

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
