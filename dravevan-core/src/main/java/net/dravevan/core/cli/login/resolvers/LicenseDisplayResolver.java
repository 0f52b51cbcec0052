/*
 * Declines the EULA display offered during login by sending the single character n with no line
 * terminator; credentials and stepData are ignored.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;

import net.sf.expectit.Expect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving a request to show the EULA during login.
 */
public class LicenseDisplayResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(LicenseDisplayResolver.class);

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData) throws IOException {

        log.trace("'{}:{}' asking to show EULA during login, sending 'n'",
                deviceAddress,
                devicePort);

        // No line terminator is appended, unlike the username and password resolvers, which use
        // sendLine.
        expect.send("n");
    }
}
