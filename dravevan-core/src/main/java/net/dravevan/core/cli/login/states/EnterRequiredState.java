/*
 * Supplies the ENTER_REQUIRED state: one CliConstants pattern detects it, an EnterRequiredResolver
 * answers it, and the same seven states as the other key-press prompts may follow, held in one
 * sorted static list.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.EnterRequiredResolver;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that device is asking user to press Enter to continue.
 *
 */
public final class EnterRequiredState implements State {
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final List<States> followingStates = new ArrayList<>();
        // As in the other key-press states, no key-press state is listed, so a second consecutive
        // Enter prompt is not among the successors.
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.PASSWORD_REQUIRED);
        
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        
        // The sort follows every add, so States' comparator decides the order and any new entry
        // must be added before it.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.ENTER_REQUIRED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        final Set<Pattern> patterns = new HashSet<>();
        // A new set holding the CliConstants pattern is built on each call.
        patterns.add(CliConstants.ENTER_CONTINUE_REGEX);
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        // Built with no arguments, unlike the two character states, which pass their detection
        // pattern to the resolver.
        return new EnterRequiredResolver();
    }
    
    @Override
    public int stepExecutionLimit() {
        // One step here, against two for AnyKeyRequiredState.
        return 1;
    }
    
    @Override
    public States onStepExecutionLimit() {
        return null;
    }
}
