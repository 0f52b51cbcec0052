/*
 * Matches a shell prompt such as 'root@ML:~#', learning the user before '@' as group 1.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: root@ML:~#
public final class IgnitenetMetrolinqPrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * The path after ':' may be empty, and the prompt may end in '#' or '$'.
     */
    private static final String SUFFIX = "@.+?:.*?[#\\$] ?$";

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
