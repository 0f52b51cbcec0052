/*
 * Checked exception carrying only a message, declared by CoreClient.runNetworkScan for its
 * callers.
 */
package net.dravevan.business.core;

import net.dravevan.DravevanException;

public class ConnectorDisabledException extends DravevanException {

    public ConnectorDisabledException(String message) {
        super(message);
    }
}
