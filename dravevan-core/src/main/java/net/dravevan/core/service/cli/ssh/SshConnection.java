/*
 * Bundles the JSch session, its open shell channel and the Expect session that drives that shell,
 * so SshConnector can close all three in disconnect.
 */
package net.dravevan.core.service.cli.ssh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.Session;

import net.sf.expectit.Expect;
import net.dravevan.core.service.cli.CliConnection;

class SshConnection extends CliConnection {

    private final Session sshSession;

    private final ChannelShell shell;

    SshConnection(Session sshSession, ChannelShell shell, Expect expect) {
        super(expect);
        this.shell = shell;
        this.sshSession = sshSession;
    }

    public Session getSshSession() {
        return sshSession;
    }

    public ChannelShell getShell() {
        return shell;
    }
}
