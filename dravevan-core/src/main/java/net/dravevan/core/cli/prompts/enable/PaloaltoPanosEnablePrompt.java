/*
 * Provides the regex fragments for a "user@host#" prompt where the part before "@" is learned.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: admin@firewall(active)#
public final class PaloaltoPanosEnablePrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * On "admin@firewall(active)#" it covers "@", then "firewall(active)" reluctantly, then "#".
     * One optional space is allowed on each side of "#".
     */
    private static final String SUFFIX = "@.+? ?# ?$";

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
