/*
 * Contract for CLI connectors: connect opens a session wrapped in a CliConnection, and disconnect
 * releases that connection.
 */
package net.dravevan.core.service.cli;

import net.dravevan.core.api.CustomAppendable;
import net.dravevan.core.service.Connector;

import software.pritanor.core_api.data.Credential;

/**
 * Command Line Interface (CLI) provider for the {@link net.dravevan.core.service.Connector}
 */
public interface CliConnector extends Connector {

    /**
     * The socket timeout and the Expect timeout are separate settings, and sessionLog can receive
     * the session's echoed input.
     */
    CliConnection connect(String address, int port,
                          Credential dc,
                          int socketTimeout,
                          int expectTimeout,
                          CustomAppendable sessionLog) throws Exception;

    void disconnect(CliConnection connection);


}
