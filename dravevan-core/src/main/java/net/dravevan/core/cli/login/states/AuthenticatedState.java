/*
 * Gives the AUTHENTICATED end state, listed as MenuState's only successor; its successors,
 * detection patterns, resolver and limit fallback are all null, so code reading them must handle
 * null, and its step limit is 1.
 */
package net.dravevan.core.cli.login.states;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;

public final class AuthenticatedState implements State {
    
    @Override
    public States state() {
        return States.AUTHENTICATED;
    }
    
    @Override
    public List<States> followingStates() {
        return null;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        return null;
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
