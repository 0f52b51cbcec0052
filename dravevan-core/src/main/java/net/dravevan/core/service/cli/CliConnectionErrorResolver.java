/*
 * Maps an exception from a CLI connect or login attempt to an ErrorLog value that callers can
 * report. resolveError picks a branch by exception class. JSch errors are classified by their
 * lowercased message, login failures by their cause, and plain IO errors by connector type.
 * Connector types other than SSH and TELNET are not mapped, and neither are exception classes with
 * no branch; both are logged and raise a RuntimeException.
 */
package net.dravevan.core.service.cli;

import com.jcraft.jsch.JSchException;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.login.exceptions.CliLoginFailedException;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.ErrorLog;

@Slf4j
public final class CliConnectionErrorResolver {

    /**
     * Returns null for a null exception. The login-failure check runs before the plain IOException
     * check, so its cause decides between a connection error and a login sequence error.
     */
    public static ErrorLog resolveError(ConnectorType connectorType, Exception e) {

        if (e == null) {
            return null;
        }

        if (e instanceof JSchException) {
            return getActualSshError((JSchException) e);
        }

        if (e instanceof CliLoginFailedException) {
            if (e.getCause() == null) {
                return loginSequenceError(connectorType);
            }
            if(e.getCause() instanceof IOException) {
                return connectionError(connectorType);
            } else {
                return loginSequenceError(connectorType);
            }
        }

        if (e instanceof IOException) {
            return connectionError(connectorType);
        }

        log.error("Unhandled exception class for a CLI connection");
        throw new RuntimeException("Unhandled exception class for a CLI connection", e);
    }

    /**
     * Always yields an SSH error, whatever the connector type. For example, "Auth fail" lowercases
     * to "auth fail" and gives SSH_KNOWN_CREDENTIALS_REFUSED, while any unmatched message falls
     * back to SSH_CONNECTION_ERROR.
     */
    private static ErrorLog getActualSshError(JSchException e) {

        String errorMessage = e.getMessage().toLowerCase();

        if (errorMessage.equals("auth fail") || errorMessage.equals("auth cancel")) {
            return ErrorLog.SSH_KNOWN_CREDENTIALS_REFUSED;

        } else if (errorMessage.contains("too many authentication failures")) {
            return ErrorLog.SSH_KNOWN_CREDENTIALS_REFUSED;

        } else if (errorMessage.equals("algorithm negotiation fail")) {
            return ErrorLog.SSH_UNSUPPORTED_ALGORITHM;

        }

        return ErrorLog.SSH_CONNECTION_ERROR;
    }

    private static ErrorLog loginSequenceError(ConnectorType connectorType) {

        switch (connectorType) {

            case SSH:
            case TELNET:
                return ErrorLog.LOGIN_SEQUENCE_ERROR;

            default:
                return unknownConnectorException();
        }
    }

    private static ErrorLog connectionError(ConnectorType connectorType) {

        switch (connectorType) {

            case SSH:
                return ErrorLog.SSH_CONNECTION_ERROR;

            case TELNET:
                return ErrorLog.TELNET_CONNECTION_ERROR;

            default:
                return unknownConnectorException();
        }
    }

    private static ErrorLog unknownConnectorException() {
        log.error("Unknown connector type for a CLI connection");
        throw new RuntimeException("Unknown connector type for a CLI connection");
    }
}
