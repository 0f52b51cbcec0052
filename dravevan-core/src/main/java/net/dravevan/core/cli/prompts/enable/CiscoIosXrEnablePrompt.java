/*
 * Provides the regex fragments for an enable prompt whose node path comes before the name and "#".
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: RP/0/RSP0/CPU0:router#
public final class CiscoIosXrEnablePrompt extends PromptDefinition {
    /**
     * Traced on "RP/0/RSP0/CPU0:": "RP", "/", "0", "/", "RSP" plus "0", then "/CPU0:". An optional
     * "F" plus digit plus one of ". : _ -" may come before the slot number.
     */
    private static final String PREFIX = "[\\w-]+?\\/(?:F\\d[.:_-])?\\d+\\/[\\w-]+?\\d+?\\/CPU\\d:";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "# ?$";

    @Override
    public String getPrefixRegex() { return PREFIX; }

    @Override
    public String getLearnRegex() { return LEARN_FRAGMENT; }

    @Override
    public String getSuffixRegex() { return SUFFIX; }

}
