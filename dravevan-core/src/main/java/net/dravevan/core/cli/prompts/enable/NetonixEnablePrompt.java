/*
 * Provides the regex fragments for a line-anchored name followed by "# ". There is no learnable
 * part.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: switch# 
public final class NetonixEnablePrompt extends PromptDefinition {

    /**
     * The two character classes each need one or more characters. So at least two come before the
     * suffix, none a line break, the first class excluding "@" and the second ":".
     */
    private static final String PREFIX = "(?m)^(?-m)[^@\\r\\n]+[^:\\r\\n]+";
    private static final String LEARN_FRAGMENT = null;
    /**
     * Exactly one space after "#". "switch# " matches, but "switch#" does not.
     */
    private static final String SUFFIX = "# $";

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
