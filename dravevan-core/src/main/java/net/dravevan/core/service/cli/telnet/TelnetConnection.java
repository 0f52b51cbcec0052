/*
 * Pairs an open Apache Commons Net TelnetClient with the expectit Expect session built on its
 * streams, handing the Expect to the CliConnection base so both can be closed together later.
 */
package net.dravevan.core.service.cli.telnet;

import net.sf.expectit.Expect;
import net.dravevan.core.service.cli.CliConnection;

import org.apache.commons.net.telnet.TelnetClient;

class TelnetConnection extends CliConnection {

    private final TelnetClient telnetClient;

    TelnetConnection(TelnetClient telnetClient, Expect expect) {
        super(expect);
        this.telnetClient = telnetClient;
    }
    
    public TelnetClient getTelnetClient() {
        return this.telnetClient;
    }
}
