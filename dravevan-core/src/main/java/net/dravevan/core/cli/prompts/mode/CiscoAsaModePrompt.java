/*
 * Describes a mode prompt such as "fw/ctx(config)#" or "fw (config)#", where the learned name is
 * followed by an optional segment that starts with a slash, then a parenthesised mode before "#".
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class CiscoAsaModePrompt extends PromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?"; // lazy - match the closest
    /**
     * With "fw/ctx(config)#", the lazy learn fragment grows until it holds "fw", then "(?:\/.+)?"
     * takes "/ctx" and the rest matches "(config)#".
     */
    private static final String SUFFIX = "(?:\\/.+)? ?\\(.+\\) ?# ?$";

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
