/*
 * Declines a password change requested during login by sending the single character n without a
 * line terminator; no credentials are used.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving a request to change the password during login.
 */
public class PasswordChangeResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(PasswordChangeResolver.class);

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData) throws IOException {

        log.trace("'{}:{}' asking for password change during login, sending 'n'",
                deviceAddress,
                devicePort);

        // Only the letter is written, so the device receives one key press and no ENTER.
        expect.send("n");
    }
}
