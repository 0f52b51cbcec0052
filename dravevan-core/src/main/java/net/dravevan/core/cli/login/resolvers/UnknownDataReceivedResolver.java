/*
 * Resolves UNKNOWN_DATA_RECEIVED by sending only a line terminator so the device can answer with
 * something recognisable; credentials and stepData are ignored.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving
 * {@link net.dravevan.core.cli.login.states.States#UNKNOWN_DATA_RECEIVED}.
 */
public class UnknownDataReceivedResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(UnknownDataReceivedResolver.class);

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData) throws IOException {

        log.debug("No known data received from '{}:{}', trying to give it ENTER",
                deviceAddress,
                devicePort);
        // The analyzer puts the unrecognised data back into the collector buffer before returning
        // this state, so the next detection pass sees it together with the device's reply.
        expect.sendLine();
    }

}
