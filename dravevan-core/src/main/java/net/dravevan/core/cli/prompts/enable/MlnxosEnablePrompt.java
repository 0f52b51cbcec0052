/*
 * Provides the regex fragments for a learned name, an optional bracketed tag and "#".
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: Mellanox [mlnx3] #
public final class MlnxosEnablePrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Traced on "Mellanox [mlnx3] #": space, "[mlnx3]", space, "#". The bracket group and spaces
     * are optional, so "Mellanox#" also ends here.
     */
    private static final String SUFFIX = " ?(?:\\[.+?\\])? ?# ?$";

    @Override
    public String getPrefixRegex() { return PREFIX; }

    @Override
    public String getLearnRegex() { return LEARN_FRAGMENT; }

    @Override
    public String getSuffixRegex() { return SUFFIX; }
}
