/*
 * Contract for one login state: its States value, allowed successors, detection patterns,
 * resolver, step limit and the state that applies when that limit is reached.
 */
package net.dravevan.core.cli.login.states;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;

public interface State {

    States state();

    List<States> followingStates();

    Set<Pattern> stateDetectionRegex();

    StateResolver stateResolver();

    int stepExecutionLimit();

    States onStepExecutionLimit();
}
