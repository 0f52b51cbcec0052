/*
 * Provides the regex fragments for a "user@host#" prompt where the user part before "@" is
 * learned.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: root@ubnt#
public final class UbntErEnablePrompt extends PromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Takes "@", the host reluctantly, "#" and exactly one space at the end of input. So
     * "root@ubnt# " matches, but "root@ubnt#" does not.
     */
    private static final String SUFFIX = "@.+?# $";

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
