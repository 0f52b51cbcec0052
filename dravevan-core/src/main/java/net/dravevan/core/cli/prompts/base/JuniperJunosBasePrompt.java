package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: root@router:RE:0%
public final class JuniperJunosBasePrompt extends PromptDefinition {
    private static final String PREFIX = "(?m)^(?-m).+?";
    private static final String LEARN_FRAGMENT = null;
    /**
     * The shell prompt, from which the 'cli' command leads to the enabled 'router>' prompt.
     */
    private static final String SUFFIX = "% ?$";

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
