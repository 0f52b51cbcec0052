/*
 * Supplies the CONNECTED state and its fourteen possible successors, the widest list in this
 * package. It is the only list here that names NO_DATA_RECEIVED and UNKNOWN_DATA_RECEIVED. It
 * returns null for detection patterns, resolver and limit fallback, so the successor list is its
 * only data.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;

public final class ConnectedState implements State {
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final List<States> followingStates = new ArrayList<>();
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.PASSWORD_REQUIRED);
        // Listed here so invalid-login text can be matched as the first step, before any username
        // or password prompt has been answered.
        followingStates.add(States.INVALID_LOGIN_DETECTED);
        
        followingStates.add(States.ANY_KEY_REQUIRED);
        followingStates.add(States.ENTER_REQUIRED);
        followingStates.add(States.CHAR_REQUIRED);
        followingStates.add(States.CTRL_PLUS_CHAR_REQUIRED);
        
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        followingStates.add(States.NO_DATA_RECEIVED);
        followingStates.add(States.UNKNOWN_DATA_RECEIVED);
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        // Sorting after all fourteen adds lets States' comparator, not the add order, decide the
        // order of the candidates.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.CONNECTED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        // Returns null rather than an empty set, as stateResolver below does; code reading either
        // must check for null.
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
