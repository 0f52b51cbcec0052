/*
 * Answers a password prompt by sending the password followed by a line terminator, and fails the
 * login with CliLoginFailedException when no password was supplied.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.login.exceptions.CliLoginFailedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving a password prompt.
 */
public class PasswordRequiredResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(PasswordRequiredResolver.class);

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData)
            throws CliLoginFailedException, IOException {

        // Checked before any write, so a missing password ends the login without sending anything;
        // an empty string is not null and would go out as an empty line.
        if (password == null) {
            throw new CliLoginFailedException(
                    "Device requests password, but credentials do not contain a password");
        }

        log.trace("Sending password to '{}:{}'", deviceAddress, devicePort);

        expect.sendLine(password);
    }
}
