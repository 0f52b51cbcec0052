/*
 * Describes a bracketed mode prompt such as "[~sw1-Vlan1]", with an optional tilde after "[" and a
 * learned part that must contain at least one letter.
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class H3cModePrompt extends PromptDefinition {

    private static final String PREFIX = "\\[~?";
    /**
     * Because a letter is required, a run made only of digits and symbols cannot satisfy this
     * fragment.
     */
    private static final String LEARN_FRAGMENT = ".*?[a-zA-Z]+?.*?"; // lazy - match the closest
    private static final String SUFFIX = ".+\\] ?$";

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
