/*
 * Provides the regex fragments for a "root@host#" prompt. The host is covered by the reluctant
 * prefix instead of a learn fragment.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: root@<hostname>#
public final class CitrixNetscalerEnablePrompt extends PromptDefinition {
    private static final String PREFIX = "root@.+?";
    private static final String LEARN_FRAGMENT = null;
    /**
     * Requires exactly one space after "#" before the end of input. Other definitions here leave
     * that space optional.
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
