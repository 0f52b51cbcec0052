/*
 * Supplies the ANY_KEY_REQUIRED login state, the seven states that may follow it, one CliConstants
 * pattern for detecting it and an AnyKeyRequiredResolver for answering it. The pattern set and the
 * resolver are built anew on every call, while the successor list is one static instance shared by
 * every caller.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.AnyKeyRequiredResolver;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that device is asking user to press an unspecified key to continue.
 */
public final class AnyKeyRequiredState implements State {
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        // The key-press states themselves are left out, so another any-key, Enter or character
        // prompt is not listed directly after this one.
        final List<States> followingStates = new ArrayList<>();
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.PASSWORD_REQUIRED);
        
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        
        // The sort runs after every add, so States' comparator, not the order of the add calls,
        // decides the final order; an entry added below this line would not be sorted.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.ANY_KEY_REQUIRED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        final Set<Pattern> patterns = new HashSet<>();
        patterns.add(CliConstants.ANY_KEY_CONTINUE_REGEX);
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        return new AnyKeyRequiredResolver();
    }
    
    @Override
    public int stepExecutionLimit() {
        // Allows two steps, whereas the Enter and character prompt states in this package allow
        // one.
        return 2;
    }
    
    @Override
    public States onStepExecutionLimit() {
        return null;
    }
}
