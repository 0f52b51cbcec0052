/*
 * Matches a base prompt such as 'sw1:admin>', learning everything before the last ':' as group 1.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: sw1:admin>
public final class BrocadeFosPrompt extends PromptDefinition {
    private static final String PREFIX = "";
    /**
     * For 'sw1:FID128:admin> ' the group is 'sw1:FID128', because '[\\w-]+' cannot cross a second
     * ':'.
     */
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * The user name follows the last ':', as in 'sw1:FID128:admin> '.
     */
    private static final String SUFFIX = ":[\\w-]+> ?$";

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
