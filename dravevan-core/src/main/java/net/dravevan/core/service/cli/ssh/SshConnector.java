/*
 * Implements the CLI connector contract over SSH: it probes whether a port speaks SSH, opens an
 * authenticated shell, and tears that shell down. isServiceAvailable uses a raw socket and only
 * reads the server's identification line. connect authenticates a JSch session by password or key,
 * and buildExpect then opens a PTY shell with an Expect session over its streams. The returned
 * SshConnection must later go to disconnect.
 */
package net.dravevan.core.service.cli.ssh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.Expect;
import net.sf.expectit.ExpectBuilder;
import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.api.CustomAppendable;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.util.ExpectFilters;
import net.dravevan.core.service.cli.CliConnection;
import net.dravevan.core.service.cli.CliConnector;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.shared.AuthMethod;
import software.pritanor.core_api.shared.ConnectorType;

import static java.util.Objects.nonNull;
import static net.sf.expectit.matcher.Matchers.regexp;

/**
 * Default SSH {@link CliConnector} with support for {@link AuthMethod#PASSWORD} and {@link AuthMethod#SSH_KEY}
 */
@Slf4j
public final class SshConnector implements CliConnector {

    /**
     * (?m) lets ^ match at any line start, so a line such as "SSH-2.0-x" matches even if other
     * lines arrive first.
     */
    private static final String SSH_IDENTIFICATION_REGEX = "(?m)^SSH-.+";

    @Override
    public ConnectorType getType() {
        return ConnectorType.SSH;
    }

    @Override
    public boolean isServiceAvailable(String address, Integer port, Integer timeout) {
        Socket socket = new Socket();
        Expect expect;

        log.trace("Checking ssh availability on {}:{} within timeout {}s", address, port, timeout);

        try {
            // Socket.connect counts the timeout in milliseconds; a refused or unreachable port
            // returns false at once.
            socket.connect(new InetSocketAddress(address, port), timeout);

        } catch (IOException e) {
            log.debug("Failed to connect SSH to {}:{} reason '{}'.", address, port, e.getMessage());
            return false;
        }

        try {
            ExpectBuilder expectBuilder = new ExpectBuilder();

            // Only the socket input is read and no output is set, because the probe never sends
            // anything. With exceptions on failure, a missing match raises an IOException.
            expectBuilder
                    .withInputs(socket.getInputStream())
                    .withExceptionOnFailure()
                    .withTimeout(CliConstants.SSH_DETECTION_TIMEOUT, TimeUnit.MILLISECONDS);

            if (properties.isEchoSsh()) {
                expectBuilder
                        .withEchoInput(System.out)
                        .withAutoFlushEcho(true);
            }

            expect = expectBuilder.build();

        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ex) {
                // ignore
            }
            log.trace("SSH connection IO error on '{}' within timeout {}ms", address, timeout);
            return false;
        }

        try {
            // A timeout after SSH_DETECTION_TIMEOUT milliseconds or a closed stream lands in the
            // catch below and yields false.
            expect.expect(regexp(SSH_IDENTIFICATION_REGEX));

        } catch (IOException e) {
            log.trace("SSH presence check on '{}' failed within timeout {}ms", address, CliConstants.SSH_DETECTION_TIMEOUT);
            return false;

        } finally {
            try {
                log.trace("Closing expect session");
                expect.close();
            } catch (IOException ignore) {
                // ignore
            }

            try {
                log.trace("Closing TCP socket connection");
                socket.close();
            } catch (IOException ignore) {
                // ignore
            }
        }

        log.trace("Ssh available on '{}'", address, timeout);
        return true;
    }

    @Override
    public SshConnection connect(String address, int port,
                                 Credential dc,
                                 int socketTimeout,
                                 int expectTimeout,
                                 CustomAppendable expectAppendable) throws JSchException, IOException {

        // A fresh JSch for each call keeps key identities added here from carrying over to other
        // connections.
        JSch jSch = new JSch();
        Session sshSession = null;
        SshConnection connection = null;

        log.trace("Creating SSH session to {}:{} with '{}', connectTimeout {}", address, port, dc, socketTimeout);

        try {
            sshSession = jSch.getSession(dc.getUsername(), address, port);

            // The identity must be registered before sshSession.connect, where authentication
            // happens. If the method is neither SSH_KEY nor PASSWORD, no credential is supplied.
            if (dc.getAuthMethod() == AuthMethod.SSH_KEY) {
                jSch.addIdentity(new SshKeyIdentity(jSch, dc.getSshKey()), null);
            }

            if (dc.getAuthMethod() == AuthMethod.PASSWORD) {
                sshSession.setPassword(dc.getPassword());
            }

            sshSession.connect(socketTimeout);
            connection = buildExpect(sshSession, expectTimeout, expectAppendable);

            return connection;

        } catch (JSchException | IOException e) {
            if (sshSession != null) {
                sshSession.disconnect();
            }

            log.debug("Failed to connect SSH to {}:{} reason {} - {}", address, port, e.getClass().getSimpleName(),
                    e.getMessage());
            throw e;
        }

    }

    @Override
    public void disconnect(CliConnection connection) {
        // Only connections created by this connector are accepted; any other CliConnection subtype
        // causes a ClassCastException.
        SshConnection sshConnection = (SshConnection) connection;

        // A failure to close Expect is logged, and the shell and session are still closed
        // afterwards.
        try {
            log.trace("Closing expect session");
            Expect expect = sshConnection.getExpect();
            if (nonNull(expect)) {
                expect.close();
            }
        } catch (IOException e) {
            log.error("Failed to close Expect session", e);
        }

        log.trace("Closing SSH shell channel");
        sshConnection.getShell().disconnect();

        log.trace("Closing SSH session");
        sshConnection.getSshSession().disconnect();
    }

    public String getServerIdentificationString(CliConnection connection) {
        SshConnection sshConnection = (SshConnection) connection;

        return sshConnection.getSshSession().getServerVersion();
    }

    private SshConnection buildExpect(Session ssh, int expectTimeout, CustomAppendable expectAppendable) throws IOException {
        ChannelShell shell = null;

        try {
            // Terminal type and size come from the properties. A JSchException from opening or
            // connecting the channel is rethrown as an IOException, which
            // CliConnectionErrorResolver maps to a connection error rather than a credential
            // error.
            shell = (ChannelShell) (ssh.openChannel("shell"));
            shell.setPtyType(properties.getCliTerminalType(),
                    properties.getCliTerminalWidth(),
                    properties.getCliTerminalHeight(),
                    800,
                    600
            );

            shell.connect();

        } catch (JSchException e) {
            if (shell != null) {
                shell.disconnect();
            }
            throw new IOException(e);
        }

        Expect expect;

        try {
            // setup expect with a VT100 filter for purging all the terminal stuff
            ExpectBuilder expectBuilder = new ExpectBuilder();

            // Commands are written to the shell's input, while both its output and its extended
            // stream feed the matcher.
            expectBuilder.withOutput(shell.getOutputStream())
                    .withInputs(shell.getInputStream(), shell.getExtInputStream());

            // Input is filtered before matching, so patterns see text without VT100 escape
            // sequences or non-printable characters.
            expectBuilder.withInputFilters(ExpectFilters.removeVt100Sequences(), ExpectFilters.removeNonPrintable());

            if (properties.isEchoSsh()) {
                expectBuilder.withEchoInput(System.out).withAutoFlushEcho(true);
            }

            if(expectAppendable.isEnabled()) {
                expectBuilder.withEchoInput(expectAppendable).withAutoFlushEcho(true);
            }

            // Lines sent through Expect end with a carriage return. A match that fails or exceeds
            // expectTimeout milliseconds raises an exception.
            expectBuilder.withExceptionOnFailure()
                    .withTimeout(expectTimeout, TimeUnit.MILLISECONDS)
                    .withLineSeparator("\r");

            expect = expectBuilder.build();

        } catch (IOException e) {
            // Only the shell is closed here; connect's catch block closes the SSH session when
            // this IOException reaches it.
            shell.disconnect();
            throw e;
        }

        return new SshConnection(ssh, shell, expect);
    }

    public SshConnector(DravevanCoreProperties properties) {
        this.properties = properties;
    }

    protected final DravevanCoreProperties properties;
}
