/*
 * Defines the state for output that has arrived but has not been recognised. Any text with at
 * least one non-line-terminator character detects it, and an UnknownDataReceivedResolver handles
 * it. Its successors are every prompt, query, banner, menu and prompt-detected state, sorted by
 * priority.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;
import net.dravevan.core.cli.login.resolvers.UnknownDataReceivedResolver;

public final class UnknownDataReceivedState implements State {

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
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        followingStates.add(States.PROMPT_DETECTED);
        // The comparator sorts in ascending priority number, and List.sort is stable. For example,
        // USERNAME_REQUIRED and PASSWORD_REQUIRED (3) keep their insertion order, followed by the
        // priority-4 key states, then the priority-5 queries, then BANNER_DETECTED (6),
        // MENU_DETECTED (7) and PROMPT_DETECTED (8).
        followingStates.sort(States.getComparator());

        FOLLOWING_STATES = followingStates;
    }

    @Override
    public States state() {
        return States.UNKNOWN_DATA_RECEIVED;
    }

    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }

    @Override
    public Set<Pattern> stateDetectionRegex() {
        final Set<Pattern> patterns = new HashSet<>();
        // A new set and a new compiled pattern are created on every call. Without DOTALL, ".+"
        // matches a run of characters within a single line.
        patterns.add(Pattern.compile(".+"));

        return patterns;
    }

    @Override
    public StateResolver stateResolver() {
        // Each call returns a fresh resolver instance.
        return new UnknownDataReceivedResolver();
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
