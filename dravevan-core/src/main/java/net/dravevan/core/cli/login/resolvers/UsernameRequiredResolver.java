/*
 * Answers a username prompt by sending the username followed by a line terminator, and fails the
 * login with CliLoginFailedException when no username was supplied.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.login.exceptions.CliLoginFailedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving a username prompt.
 */
public class UsernameRequiredResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(UsernameRequiredResolver.class);

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData)
            throws CliLoginFailedException, IOException {

        // Checked before any write, so a missing username ends the login without sending anything;
        // an empty string is not null and would be sent as an empty line.
        if (username == null) {
            throw new CliLoginFailedException(
                    "Device requests username, but credentials do not contain a username");
        }

        log.trace("Sending username to '{}:{}'", deviceAddress, devicePort);

        expect.sendLine(username);
    }
}
