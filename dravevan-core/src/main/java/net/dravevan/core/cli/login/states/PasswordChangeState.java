/*
 * Supplies the PASSWORD_CHANGE_QUERY state, detected by one CliConstants pattern and answered by a
 * PasswordChangeResolver. Its four possible successors, license display, banner, menu and prompt,
 * sit in one sorted static list shared by every caller.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.PasswordChangeResolver;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that device is asking user to change password.
 *
 */
public final class PasswordChangeState implements State {
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final List<States> followingStates = new ArrayList<>();
        
        // No username or password prompt is listed, so after this query only the license screen,
        // banner, menu or prompt may follow.
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        
        // The sort follows all adds, so the comparator decides the order and new entries belong
        // above it.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.PASSWORD_CHANGE_QUERY;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        final Set<Pattern> patterns = new HashSet<>();
        // A fresh set is built around the CliConstants pattern on each call.
        patterns.add(CliConstants.PASSWORD_CHANGE_REGEX);
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        // A new resolver instance is created on every call.
        return new PasswordChangeResolver();
    }
    
    /**
     * Single response to the {@link PasswordChangeState} should be sufficient.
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
