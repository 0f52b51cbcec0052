package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.PromptDefinition;

// base: cumulus@leaf1:~$
public final class CumulusLinuxPrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * The user name is learned; '@host:path' follows, ending in '$' or '#' (root).
     */
    private static final String SUFFIX = "@[^:\\s]+:.*?[\\$#] ?$";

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
