/*
 * Answers a press-enter prompt by sending only a line terminator; credentials and stepData are
 * ignored.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterRequiredResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(EnterRequiredResolver.class);

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData) throws IOException {

        log.trace("'Press enter to continue' received from '{}:{}', sending ENTER",
                deviceAddress,
                devicePort);

        // sendLine with no argument writes just the line separator, which serves as the ENTER key
        // press.
        expect.sendLine();
    }
}
