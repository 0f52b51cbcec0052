/*
 * Defines the login state reached once a device prompt is seen. Its detection patterns are every
 * prompt regex from the base and enable prompt registries, compiled once when the class loads. Its
 * only successor is AUTHENTICATED, and it allows one step.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;
import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.cli.prompts.base.registry.BasePromptRegistry;
import net.dravevan.core.cli.prompts.enable.registry.EnablePromptRegistry;

public final class PromptState implements State {

    private static final Set<Pattern> BASE_AND_ENABLE_PROMPT_PATTERNS;
    private static final List<States> FOLLOWING_STATES;

    static {
        // The registries are read only during class initialization, so prompts added to them
        // afterwards never reach this set.
        final Set<Pattern> promptSet = new HashSet<>();

        for (final PromptDefinition prompt : BasePromptRegistry.getInstance().getPrompts()) {
            promptSet.add(Pattern.compile(prompt.getPromptRegex()));
        }

        for (final PromptDefinition prompt : EnablePromptRegistry.getInstance().getPrompts()) {
            promptSet.add(Pattern.compile(prompt.getPromptRegex()));
        }

        // The set is wrapped as unmodifiable because the one static instance is handed to every
        // caller of stateDetectionRegex.
        BASE_AND_ENABLE_PROMPT_PATTERNS = Collections.unmodifiableSet(promptSet);

        final List<States> followingStates = new ArrayList<>();
        followingStates.add(States.AUTHENTICATED);

        // The list is left as a plain ArrayList and returned directly by followingStates(), so
        // every caller shares this one instance.
        FOLLOWING_STATES = followingStates;
    }

    @Override
    public States state() {
        return States.PROMPT_DETECTED;
    }

    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }

    @Override
    public Set<Pattern> stateDetectionRegex() {
        return BASE_AND_ENABLE_PROMPT_PATTERNS;
    }

    @Override
    public StateResolver stateResolver() {
        return null;
    }

    @Override
    public int stepExecutionLimit() {
        return 1;
    }

    @Override
    public States onStepExecutionLimit() {
        return null;
    }
}
