/*
 * Supplies the three regex pieces of a configuration-mode prompt: a literal "(" prefix, a lazy
 * learn part and a ") (config)#" suffix.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.PromptDefinition;

public final class ArubaWifiController1ConfigurePrompt extends PromptDefinition {

    private static final String REGEX_PREFIX = "\\(";
    private static final String REGEX_LEARN_DEF = ".+?";
    /**
     * The spaces around "#" are optional, so read in order the pieces fit both "(ctl) (config) #"
     * and "(ctl) (config)#". The $ requires the line to end there.
     */
    private static final String REGEX_SUFFIX = "\\) \\(config\\) ?# ?$";

    @Override
    public String getPrefixRegex() {
        return REGEX_PREFIX;
    }

    @Override
    public String getLearnRegex() {
        return REGEX_LEARN_DEF;
    }

    @Override
    public String getSuffixRegex() {
        return REGEX_SUFFIX;
    }
}
