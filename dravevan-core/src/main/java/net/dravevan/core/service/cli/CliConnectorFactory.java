/*
 * Chooses and builds the CliConnector implementation for a connector type, giving each one the
 * shared core properties.
 */
package net.dravevan.core.service.cli;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.service.cli.ssh.SshConnector;
import net.dravevan.core.service.cli.telnet.TelnetConnector;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Factory for generating the correct CLI {@link CliConnector} for given {@link ConnectorType}
 */
@Slf4j
@RequiredArgsConstructor
public class CliConnectorFactory {

    private final DravevanCoreProperties coreProperties;

    /**
     * Builds a new connector on every call rather than reusing one. Any type other than SSH or
     * TELNET is logged and raises a RuntimeException.
     */
    public CliConnector getConnector(ConnectorType type) {

        switch (type) {

            case SSH:
                return new SshConnector(coreProperties);

            case TELNET:
                return new TelnetConnector(coreProperties);

            default:
                log.error("Unacceptable connector type for a CLI connection");
                throw new RuntimeException("Unacceptable connector type for a CLI connection");
        }
    }
}
