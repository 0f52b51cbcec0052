/*
 * Supplies the CHAR_REQUIRED state, where the device continues after a single character. One
 * CliConstants pattern is used both for detection and to build the CharRequiredResolver, so both
 * work from the same expression. The seven possible successors sit in one static list, sorted once
 * and shared by every caller.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.CharRequiredResolver;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that a continuation was detected after a single character is entered.
 *
 */
public final class CharRequiredState implements State {
    
    /**
     * Kept in a field so stateDetectionRegex and stateResolver hand out the same Pattern;
     * CtrlPlusCharRequiredState reads this same constant.
     */
    private static final Pattern CHAR_DETECTION_REGEX = CliConstants.CHAR_CONTINUE_REGEX;
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final List<States> followingStates = new ArrayList<>();
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.PASSWORD_REQUIRED);
        
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        
        // The sort comes after all adds, so States' comparator sets the final order; an entry
        // added after this line would break that order.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.CHAR_REQUIRED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        // A new set is built on each call, so one caller changing it does not affect another.
        final Set<Pattern> patterns = new HashSet<>();
        patterns.add(CHAR_DETECTION_REGEX);
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        // A new resolver is created on every call, each bound to the same static pattern.
        return new CharRequiredResolver(CHAR_DETECTION_REGEX);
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
