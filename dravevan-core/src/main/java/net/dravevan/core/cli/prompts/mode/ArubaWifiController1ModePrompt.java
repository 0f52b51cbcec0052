/*
 * Describes a mode prompt of the form "(host) (config) #" with three regex fragments: an opening
 * parenthesis, a lazily learned name, and a closing part made of a parenthesised mode and "#".
 */
package net.dravevan.core.cli.prompts.mode;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class ArubaWifiController1ModePrompt extends PromptDefinition {

    private static final String PREFIX = "\\(";
    private static final String LEARN_FRAGMENT = ".+?"; // lazy - match the closest
    /**
     * The spaces around "#" are optional, and "$" ties the match to the end of the input.
     */
    private static final String SUFFIX = "\\) \\(.+\\) ?# ?$";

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
