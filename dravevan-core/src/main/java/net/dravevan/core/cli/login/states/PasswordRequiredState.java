/*
 * Supplies the PASSWORD_REQUIRED state, detected by the CliConstants password-prompt pattern and
 * answered by a PasswordRequiredResolver. Its thirteen possible successors include itself, the
 * username prompt, invalid-login text and AUTH_FAILED as well as the key-press, query, banner,
 * menu and prompt states. One step is allowed, with AUTH_FAILED named for when that limit is
 * reached.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.PasswordRequiredResolver;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that device is asking user for password input.
 *
 */
public final class PasswordRequiredState implements State {
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final List<States> followingStates = new ArrayList<>();
        // These key-press states come first in the code, but the sort below decides their final
        // position.
        followingStates.add(States.ANY_KEY_REQUIRED);
        followingStates.add(States.ENTER_REQUIRED);
        followingStates.add(States.CHAR_REQUIRED);
        followingStates.add(States.CTRL_PLUS_CHAR_REQUIRED);
        
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        
        // allow a double-login to be performed
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.PASSWORD_REQUIRED);
        
        // Both failure routes are listed: through invalid-login text, whose own only successor is
        // AUTH_FAILED, or straight to AUTH_FAILED.
        followingStates.add(States.INVALID_LOGIN_DETECTED);
        followingStates.add(States.AUTH_FAILED);
        
        // Sorting after all thirteen adds makes States' comparator, not this add order, fix the
        // order of the candidates.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.PASSWORD_REQUIRED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        final Set<Pattern> patterns = new HashSet<>();
        // A new set is returned on each call, so a caller may change it freely.
        patterns.add(CliConstants.PASSWORD_PROMPT_REGEX);
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        // A new resolver instance is built on every call.
        return new PasswordRequiredResolver();
    }
    
    /**
     * A single response to the {@link PasswordRequiredState} should be sufficient.
     *
     * @return 1
     */
    @Override
    public int stepExecutionLimit() {
        return 1;
    }
    
    /**
     * In case of reaching the execution limit, we assume that authentication has failed.
     *
     * @return {@link States#AUTH_FAILED}
     */
    @Override
    public States onStepExecutionLimit() {
        // In this package only this state returns a state here; every other state returns null.
        return States.AUTH_FAILED;
    }
}
