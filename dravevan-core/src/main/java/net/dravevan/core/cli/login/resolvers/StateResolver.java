package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.login.exceptions.CliLoginFailedException;

/**
 * A functional interface that contains all state transition logic within the login process of CLI.
 * <p>
 * Used in an implementation of the encapsulating state {@link net.dravevan.core.cli.login.states.State} object so that
 * it can internally contain unique logic for progressing from the current state. In case of any unsuccessful attempt to
 * resolve progress from the given state, a {@link CliLoginFailedException} is thrown.
 */
public interface StateResolver {

    /**
     * Called after a state is detected, with stepData holding the text collected during detection;
     * throws CliLoginFailedException when the step cannot be answered.
     */
    void resolveStep(Expect expect,
                     String deviceAddress,
                     int devicePort,
                     String username,
                     String password,
                     String stepData
    ) throws CliLoginFailedException, IOException;

}
