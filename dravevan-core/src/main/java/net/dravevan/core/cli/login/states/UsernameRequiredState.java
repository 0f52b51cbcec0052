/*
 * Defines the state entered when output matches the shared username prompt pattern, handled by a
 * UsernameRequiredResolver. It may repeat itself or move to a password prompt, an invalid-login
 * notice or AUTH_FAILED. After its limit of 2 steps it yields AUTH_FAILED.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.StateResolver;
import net.dravevan.core.cli.login.resolvers.UsernameRequiredResolver;

public final class UsernameRequiredState implements State {

    private static final List<States> FOLLOWING_STATES;

    static {
        final List<States> followingStates = new ArrayList<>();
        followingStates.add(States.PASSWORD_REQUIRED);
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.INVALID_LOGIN_DETECTED);
        followingStates.add(States.AUTH_FAILED);
        // After sorting, the order is INVALID_LOGIN_DETECTED (2), PASSWORD_REQUIRED (3),
        // USERNAME_REQUIRED (3), then AUTH_FAILED (255). The stable sort keeps PASSWORD_REQUIRED
        // first because it was added first.
        followingStates.sort(States.getComparator());

        FOLLOWING_STATES = followingStates;
    }

    @Override
    public States state() {
        return States.USERNAME_REQUIRED;
    }

    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }

    @Override
    public Set<Pattern> stateDetectionRegex() {
        final Set<Pattern> patterns = new HashSet<>();
        patterns.add(CliConstants.USERNAME_PROMPT_REGEX);

        return patterns;
    }

    @Override
    public StateResolver stateResolver() {
        return new UsernameRequiredResolver();
    }

    @Override
    public int stepExecutionLimit() {
        return 2;
    }

    @Override
    public States onStepExecutionLimit() {
        return States.AUTH_FAILED;
    }
}
