/*
 * Telnet implementation of CliConnector built on Apache Commons Net and expectit.
 * isServiceAvailable opens a short-lived connection, waits for a recognised login or "press to
 * continue" prompt, and then closes everything. connect accepts only password credentials. It sets
 * up terminal-type and window-size negotiation, opens the socket and returns a TelnetConnection
 * whose Expect reads filtered text. disconnect later closes that Expect and then the client. The
 * shared properties decide console echo and the terminal type and size.
 */
package net.dravevan.core.service.cli.telnet;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.sf.expectit.Expect;
import net.sf.expectit.ExpectBuilder;
import net.sf.expectit.ExpectIOException;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.api.CustomAppendable;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.exceptions.CliLoginFailedException;
import net.dravevan.core.cli.util.ExpectFilters;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.service.cli.CliConnection;
import net.dravevan.core.service.cli.CliConnector;

import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetOptionHandler;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.shared.AuthMethod;
import software.pritanor.core_api.shared.ConnectorType;

public final class TelnetConnector implements CliConnector {

    private static final Logger log = LoggerFactory.getLogger(TelnetConnector.class);

    /**
     * Supplies the echo-to-stdout flag and the terminal type, width and height sent during option
     * negotiation.
     */
    protected final DravevanCoreProperties properties;

    @Override
    public ConnectorType getType() {
        return ConnectorType.TELNET;
    }

    @Override
    public boolean isServiceAvailable(String address, Integer port, Integer timeout) {
        final TelnetClient telnet = new TelnetClient();
        // The same timeout value bounds the TCP connect and, below, each expect wait, both in
        // milliseconds.
        telnet.setConnectTimeout(timeout);

        log.trace("Checking telnet availability on {}:{} within timeout {}s", address, port, timeout);

        try {
            telnet.connect(address, port);
        } catch (IOException e) {
            log.debug("Failed to connect Telnet to {}:{} reason '{}'.", address, port, e.getMessage());
            // Nothing is open yet when connect fails, so there is nothing to clean up.
            return false;
        }

        Expect expect;
        try {
            ExpectBuilder expectBuilder = new ExpectBuilder();

            expectBuilder.withInputs(telnet.getInputStream())
                    .withOutput(telnet.getOutputStream())
                    .withExceptionOnFailure()
                    .withTimeout(timeout, TimeUnit.MILLISECONDS);
            expectBuilder.withInputFilters(ExpectFilters.removeVt100Sequences(), ExpectFilters.removeNonPrintable());

            if (properties.isEchoTelnet()) {
                expectBuilder.withEchoInput(System.out)
                        .withAutoFlushEcho(true);
            }

            expect = expectBuilder.build();
        } catch (IOException e) {
            // The socket is already open here, so it is closed before reporting the host as
            // unavailable.
            try {
                telnet.disconnect();
            } catch (IOException ignored) {
            }

            log.trace("Telnet connection IO error on '{}' within timeout {}ms", address, timeout);
            return false;
        }

        try {
            // The first wait is for any known prompt. If it times out with more than the threshold
            // of characters buffered, the host is sending data that matches no prompt, so one
            // ENTER is sent and the match is tried once more.
            try {
                checkLoginPrompt(expect);
            } catch (ExpectIOException e) {
                if (e.getInputBuffer().length() > CliConstants.TELNET_MINIMAL_DATA_THRESHOLD) {
                    log.debug("No recognized data received from '{}', trying to give it ENTER", address);

                    expect.sendLine();
                    checkLoginPrompt(expect);
                }
            }
        } catch (IOException e) {
            log.trace("Telnet presence check on '{}' failed within timeout {}ms", address, timeout);
            return false;
        } finally {
            // Runs on every outcome after the Expect is built. The Expect is closed before the
            // socket it reads from.
            try {
                log.trace("Closing expect session");
                expect.close();
            } catch (IOException ignored) {
            }

            try {
                log.trace("Closing telnet session");
                telnet.disconnect();
            } catch (IOException ignored) {
            }
        }

        log.trace("Telnet available on '{}'", address, timeout);
        return true;
    }

    /**
     * Matches if the tail of the received text fits any of the six prompt patterns. Because the
     * session throws on failure, a timeout surfaces as ExpectIOException, whose buffered input the
     * caller inspects.
     */
    private void checkLoginPrompt(Expect expect) throws IOException {
        expect.expect(Matchers.anyOf(
                new TailingRegexp(CliConstants.USERNAME_PROMPT_REGEX),
                new TailingRegexp(CliConstants.PASSWORD_PROMPT_REGEX),
                new TailingRegexp(CliConstants.ANY_KEY_CONTINUE_REGEX),
                new TailingRegexp(CliConstants.ENTER_CONTINUE_REGEX),
                new TailingRegexp(CliConstants.CHAR_CONTINUE_REGEX),
                new TailingRegexp(CliConstants.CTRL_PLUS_CHAR_CONTINUE_REGEX)
        ));
    }

    @Override
    public TelnetConnection connect(String address, int port, Credential dc,
                                    int timeout, int expectTimeout, CustomAppendable appendable) throws IOException, CliLoginFailedException {

        // Rejected before any socket is opened, so no cleanup is needed.
        if (dc.getAuthMethod() != AuthMethod.PASSWORD) {
            log.info("Not using {} based credentials for {}:{} - not supported by Telnet",
                    dc.getAuthMethod(), address, port);

            throw new CliLoginFailedException("Invalid authentication method - Telnet only supports password authentication");
        }

        TelnetConnection connection = null;
        TelnetClient telnet = new TelnetClient();
        telnet.setConnectTimeout(timeout);

        try {
            // The flags ask to initiate and accept these options on the local side only. The
            // client thus reports its own terminal type and size. The handlers must be registered
            // before connect so negotiation happens as the session opens.
            TelnetOptionHandler terminalType = new TerminalTypeOptionHandler(properties.getCliTerminalType(), true, false, true, false);
            TelnetOptionHandler terminalSize = new WindowSizeOptionHandler(properties.getCliTerminalWidth(), properties.getCliTerminalHeight(), true, false, true, false);
            telnet.addOptionHandler(terminalType);
            telnet.addOptionHandler(terminalSize);
        } catch (InvalidTelnetOptionException e) {
            // Wrapped so callers only have to handle IOException for setup problems.
            throw new IOException(e);
        }

        log.trace("Connecting Telnet to {}:{} with '{}', connectTimeout {}", address, port, dc, timeout);

        try {
            telnet.connect(address, port);

            // The expect timeout is separate from the connect timeout and governs every later
            // expect call on the returned connection.
            connection = buildExpect(telnet, expectTimeout, appendable);

            return connection;
        } catch (IOException e) {
            log.info("Failed to connect Telnet to {}:{} reason {} - {}", address, port,
                    e.getClass().getSimpleName(), e.getMessage());
            // A failed close is only logged, so the original connect or build exception is the one
            // rethrown.
            try {
                telnet.disconnect();
            } catch (IOException e2) {
                log.error("Failed to close Telnet connection", e2);
            }

            throw e;
        }
    }

    @Override
    public void disconnect(CliConnection connection) {
        // The cast assumes the connection came from this connector's connect method; any other
        // CliConnection throws ClassCastException.
        final TelnetConnection telnetConnection = (TelnetConnection) connection;

        // Each close has its own catch, so a failure closing Expect still lets the telnet
        // disconnect run.
        try {
            log.trace("Closing expect session");
            telnetConnection.getExpect().close();
        } catch (IOException e) {
            log.error("Failed to close Expect session", e);
        }
        try {
            log.trace("Closing telnet session");
            telnetConnection.getTelnetClient().disconnect();
        } catch (IOException e) {
            log.error("Failed to close Telnet connection", e);
        }
    }

    /**
     * Wraps the telnet streams in an Expect session. Input passes through the VT100 and
     * non-printable filters before matching, so prompt regexes see plain text. Received data can
     * be echoed to stdout, to the caller's appendable, or both.
     */
    private TelnetConnection buildExpect(TelnetClient telnet, int expectTimeout, CustomAppendable appendable) throws IOException {
        ExpectBuilder expectBuilder = new ExpectBuilder();
        expectBuilder
                .withOutput(telnet.getOutputStream())
                .withInputs(telnet.getInputStream());
        expectBuilder.withInputFilters(ExpectFilters.removeVt100Sequences(), ExpectFilters.removeNonPrintable());

        if (properties.isEchoTelnet()) {
            expectBuilder.withEchoInput(System.out)
                    .withAutoFlushEcho(true);
        }

        // The appendable receives a copy of the input only when it reports itself enabled.
        if (appendable.isEnabled()) {
            expectBuilder.withEchoInput(appendable)
                    .withAutoFlushEcho(true);
        }

        // sendLine ends lines with CRLF, the telnet line ending.
        expectBuilder.withExceptionOnFailure()
                .withTimeout(expectTimeout, TimeUnit.MILLISECONDS)
                .withLineSeparator("\r\n");
        Expect expect = expectBuilder.build();

        return new TelnetConnection(telnet, expect);
    }

    /**
     * The properties are read on each connect and availability check, not copied.
     */
    public TelnetConnector(DravevanCoreProperties properties) {
        this.properties = properties;
    }
}
