package net.dravevan.core.cli.prompts;

/**
 * Defines one CLI prompt as three regex parts: a prefix, a learnable fragment (such as the
 * hostname) and a suffix. A null learn fragment means the prompt is matched without learning.
 */
public abstract class PromptDefinition {

    public abstract String getPrefixRegex();

    public abstract String getLearnRegex();

    public abstract String getSuffixRegex();

    /**
     * The complete prompt regex. The learn fragment, when present, is capture group 1, so prefixes
     * must not hold a capturing group of their own.
     */
    public String getPromptRegex() {
        final String learnRegex = getLearnRegex();

        if (learnRegex == null) {
            return getPrefixRegex() + getSuffixRegex();
        }

        return getPrefixRegex() + "(" + learnRegex + ")" + getSuffixRegex();
    }
}
