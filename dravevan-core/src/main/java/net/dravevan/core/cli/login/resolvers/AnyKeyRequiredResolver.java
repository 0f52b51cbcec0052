/*
 * Resolves the ANY_KEY_REQUIRED login state by writing a single space to the session; the
 * credentials and stepData parameters are ignored.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving {@link net.dravevan.core.cli.login.states.States#ANY_KEY_REQUIRED}.
 */
public class AnyKeyRequiredResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(AnyKeyRequiredResolver.class);

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData) throws IOException {

        log.trace("'Press any key to continue' received from '{}:{}'",
                deviceAddress,
                devicePort);

        // send writes the space without a line terminator, so the device gets one key press rather
        // than a key followed by ENTER.
        expect.send(" ");
    }
}
