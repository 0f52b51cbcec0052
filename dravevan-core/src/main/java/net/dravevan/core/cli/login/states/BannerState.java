package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;

/**
 * CLI login {@link State} indicating that device has returned a MOTD banner.
 */
public final class BannerState implements State {
    
    /**
     * Multiline. A line counts if it starts and ends with the same one of # | . _ - =, e.g. "##
     * Welcome ##"; if it holds only <>-= inside <...> or (...), e.g. "<====>"; or if it starts
     * with punctuation and later has a run of five spaces before more text.
     */
    private static final Set<Pattern> BANNER_REGEX = Collections.singleton(Pattern.compile("(?m)^ *([#|._\\-=]).+?(\\1) ?$|^ *<[\\-=<>]+> ?$|^ *\\([\\-=<>]+\\) ?$|^ *[!@#$%^&*_\\-<>,.?|\\\\\\/]+.*? {5}.+$")); //TODO implement negative lookarounds with other massive banners
    
    private static final List<States> FOLLOWING_STATES;
    
    static {
        final List<States> followingStates = new ArrayList<>();
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.PASSWORD_REQUIRED);
        
        followingStates.add(States.ANY_KEY_REQUIRED);
        followingStates.add(States.ENTER_REQUIRED);
        followingStates.add(States.CHAR_REQUIRED);
        followingStates.add(States.CTRL_PLUS_CHAR_REQUIRED);
        
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        
        // allow consecutive banner detection and menu detection as motd banners contain the menu
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        
        followingStates.add(States.PROMPT_DETECTED);
        
        // The comparator, not the add order, decides the final order of this list.
        followingStates.sort(States.getComparator());
        
        FOLLOWING_STATES = followingStates;
    }
    
    @Override
    public States state() {
        return States.BANNER_DETECTED;
    }
    
    @Override
    public List<States> followingStates() {
        // The same mutable list is returned to every caller.
        return FOLLOWING_STATES;
    }
    
    @Override
    public Set<Pattern> stateDetectionRegex() {
        return BANNER_REGEX;
    }
    
    @Override
    public StateResolver stateResolver() {
        return null;
    }
    
    /**
     * Execution limit is irrelevant for this state, as the loop break is needed when prompt is detected in {@link net.dravevan.core.cli.login.CliLogin} or when dravevan associates itself with a user.
     *
     * @return 100
     */
    @Override
    public int stepExecutionLimit() {
        // just an unreasonable limit, ensure a terminated loop if there is left nothing more to login
        return 100;
    }
    
    @Override
    public States onStepExecutionLimit() {
        return null;
    }
}
