/*
 * Supplies the CTRL_PLUS_CHAR_REQUIRED state. The character-continue pattern from CliConstants
 * both detects it and is passed to a CtrlPlusCharRequiredResolver. Its seven successors are the
 * same as CharRequiredState's and sit in one sorted static list shared by every caller.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.CtrlPlusCharRequiredResolver;
import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that a continuation was detected after a sequence of keys is entered, one of
 * which is likely to be the Ctrl+[modifier] part.
 */
public final class CtrlPlusCharRequiredState implements State {
    
    /**
     * The same constant as CharRequiredState's detection pattern, so the two states are detected
     * by identical text and differ only in the resolver each builds.
     */
    private static final Pattern SEQUENCE_DETECTION_REGEX = CliConstants.CHAR_CONTINUE_REGEX;
    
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
        
        // Sorted after all adds, so the comparator, not the add order, fixes the final order;
        // later additions belong above this line.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.CTRL_PLUS_CHAR_REQUIRED;
    }
    
    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        // A fresh set is returned on each call, so a caller may modify it without affecting
        // others.
        final Set<Pattern> patterns = new HashSet<>();
        patterns.add(SEQUENCE_DETECTION_REGEX);
        return patterns;
    }
    
    @Override
    public StateResolver stateResolver() {
        // A new resolver is built on every call, each receiving the static pattern used for
        // detection.
        return new CtrlPlusCharRequiredResolver(SEQUENCE_DETECTION_REGEX);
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
