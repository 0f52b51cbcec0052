/*
 * Supplies the NO_DATA_RECEIVED state, detected by an empty-input pattern and answered by a
 * NoDataReceivedResolver. Its eleven possible successors cover credential prompts, key-press
 * prompts, the password-change and license queries, banner, menu and prompt, and sit in one sorted
 * static list shared by every caller.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.NoDataReceivedResolver;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that no input data was received by Dravevan.
 *
 */
public final class NoDataReceivedState implements State {
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final List<States> followingStates = new ArrayList<>();
        // NO_DATA_RECEIVED itself is not listed, so an empty read is not listed again as the
        // successor of an empty read.
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.PASSWORD_REQUIRED);
        
        followingStates.add(States.ANY_KEY_REQUIRED);
        followingStates.add(States.ENTER_REQUIRED);
        followingStates.add(States.CHAR_REQUIRED);
        followingStates.add(States.CTRL_PLUS_CHAR_REQUIRED);
        
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        
        // Sorting after every add lets States' comparator, not the add order, decide the final
        // order.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.NO_DATA_RECEIVED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        final Set<Pattern> patterns = new HashSet<>();
        // Compiled anew on each call. Under Java's default anchors, "^$" matches input with no
        // characters, and with find it also matches input made only of one line terminator, since
        // $ may sit before a final terminator.
        patterns.add(Pattern.compile("^$"));
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        // A new resolver is returned on every call.
        return new NoDataReceivedResolver();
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
