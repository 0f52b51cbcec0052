/*
 * Supplies the LICENSE_DISPLAY_QUERY state, detected through one CliConstants pattern and answered
 * by a LicenseDisplayResolver. Its four possible successors, password change, banner, menu and
 * prompt, do not include a credential prompt, and they sit in one sorted static list shared by
 * every caller.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.LicenseDisplayResolver;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that license display is returned by the remote device. This usually requires to
 * press a key to continue.
 *
 */
public final class LicenseDisplayState implements State {
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final List<States> followingStates = new ArrayList<>();
        // PASSWORD_CHANGE_QUERY here, together with LICENSE_DISPLAY_QUERY in PasswordChangeState,
        // lets the two screens follow each other in either order.
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        
        // Sorted after all adds, so States' comparator sets the order no matter how the adds above
        // are arranged.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.LICENSE_DISPLAY_QUERY;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        final Set<Pattern> patterns = new HashSet<>();
        // A new set is built on each call, so changes one caller makes do not reach others.
        patterns.add(CliConstants.LICENSE_DISPLAY_REGEX);
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        // A new resolver instance is returned on every call.
        return new LicenseDisplayResolver();
    }
    
    /**
     * Single response to the {@link LicenseDisplayState} should be sufficient.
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
