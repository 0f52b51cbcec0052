/*
 * Matches a prompt such as '* X440G2.3 #', learning the name between the optional '* ' and the
 * final dot and number as group 1.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: * X440G2.3 #
public final class ExtremeXosPrompt extends PromptDefinition {
    private static final String PREFIX = "(?:\\* )?";
    /**
     * Lazy, so in 'X440G2.3 #' the group stops at 'X440G2' and '.3' is left to the suffix.
     */
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * The command counter follows a dot; '#' for administrators, '>' for users.
     */
    private static final String SUFFIX = "\\.\\d+ ?[#>] ?$";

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
