/*
 * Provides the regex fragments for a prompt where the name before "@" is learned and parenthesized
 * status groups follow.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.PromptDefinition;

// enable: root@(node)(cfg-sync Standalone)(Active)(/Common)(tmos)#
public final class F5TmosEnablePrompt extends PromptDefinition {
    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * The quantifier binds only to ")". On "@(node)(cfg-sync Standalone)(Active)(/Common)(tmos)#
     * ", ".+?" spans from "node" through "tmos", then ")" and "# " end the match.
     */
    private static final String SUFFIX = "@\\(.+?\\)+?# $";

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
