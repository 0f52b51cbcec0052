package net.dravevan.core.service;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * A connector framework generic interface. Connectors are expected to be used and injected as
 * services. Their purpose is to offer a public API of the connection capabilities of an instance.
 */
public interface Connector {

    /**
     * Identifies the transport. Callers such as the CLI backup service choose their error codes by
     * it.
     */
    ConnectorType getType();

    /**
     * Check whether a service is available on the given address and port.
     * <p>
     * Method should primarily be used as a check prior to opening a connection to avoid
     * possible slowdowns or exceptions.
     *
     * @param address - address of the service to check
     * @param port    - port number of the service to check
     * @param timeout - timeout in milliseconds
     * @return true, if connection to the {@code host}:{@code port} has been available with at least the {@code timeout}, false in all other cases.
     */
    boolean isServiceAvailable(String address, Integer port, Integer timeout);
}
