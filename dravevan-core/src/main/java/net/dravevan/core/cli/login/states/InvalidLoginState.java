/*
 * Supplies the INVALID_LOGIN_DETECTED state, detected through one CliConstants pattern.
 * AUTH_FAILED is its only successor, and stateResolver returns null.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that device has returned "invalid login".
 */
public final class InvalidLoginState implements State {
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        // With a single entry, no sort is needed, unlike the longer lists in the other states.
        final List<States> followingStates = new ArrayList<>();
        followingStates.add(States.AUTH_FAILED);
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.INVALID_LOGIN_DETECTED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        // A fresh set is built on each call around the CliConstants invalid-login pattern.
        final Set<Pattern> patterns = new HashSet<>();
        patterns.add(CliConstants.INVALID_LOGIN_REGEX);
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        return null;
    }
    
    /**
     * No loop should occur at this state.
     *
     * @return 1
     */
    @Override
    public int stepExecutionLimit() {
        return 1;
    }
    
    @Override
    public States onStepExecutionLimit() {
        return null;
    }
}
