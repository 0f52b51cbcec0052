/*
 * Resolves NO_DATA_RECEIVED by sending an empty line so the device has input to react to; the
 * credentials and stepData are ignored.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving {@link net.dravevan.core.cli.login.states.States#NO_DATA_RECEIVED}.
 */
public class NoDataReceivedResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(NoDataReceivedResolver.class);

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData) throws IOException {

        log.debug("No data received from '{}:{}', trying to give it ENTER",
                deviceAddress,
                devicePort);
        // sendLine with no argument writes only the line terminator; the analyzer picks this state
        // only after every other candidate state failed to match within its timeout.
        expect.sendLine();
    }
}
