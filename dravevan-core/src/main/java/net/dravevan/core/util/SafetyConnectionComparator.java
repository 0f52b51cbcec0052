package net.dravevan.core.util;

import java.util.Comparator;

import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Orders connections from the safest to the least safe: SSH before Telnet, any other connector
 * type last.
 */
public enum SafetyConnectionComparator implements Comparator<Connection> {
    INSTANCE;

    @Override
    public int compare(Connection o1, Connection o2) {
        return Integer.compare(rank(o1.getConnectorType()), rank(o2.getConnectorType()));
    }

    private static int rank(ConnectorType connectorType) {
        if (connectorType == ConnectorType.SSH) {
            return 0;
        }

        if (connectorType == ConnectorType.TELNET) {
            return 1;
        }

        return 2;
    }
}
