package net.dravevan.core.util.discovery;

import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.ErrorConnection;
import software.pritanor.core_api.data.api.DiscoveryResponse;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.ErrorLog;

/**
 * Merges the per-connector discovery results into one discovery response.
 */
public final class ResultBuilderHelper {

    private ResultBuilderHelper() {
    }

    /**
     * Adds a connection for a result without error, or an error connection otherwise, and takes
     * over the device identity when the result carries one.
     *
     * @return true once the response identifies the device, so later connectors can skip the
     * interactive analysis
     */
    public static boolean addPartialDiscoveryResult(DiscoveryResponse.DiscoveryResponseBuilder response,
                                                    DeviceDiscoveryResult result,
                                                    ConnectorType connectorType,
                                                    Long connectorConfigId) {
        if (result.getErrorLog() != null) {
            response.errorConnection(ErrorConnection.builder()
                    .connectorConfigId(connectorConfigId)
                    .connectorType(connectorType)
                    .errorLog(connectorError(result.getErrorLog(), connectorType))
                    .build());
        } else {
            response.connection(Connection.builder()
                    .connectorConfigId(connectorConfigId)
                    .connectorType(connectorType)
                    .port(result.getPort())
                    .credentials(result.getCredentials())
                    .enablePassword(result.getEnablePassword())
                    .build());

            if (result.getDeviceType() != null) {
                response.deviceVendor(result.getDeviceVendor())
                        .deviceType(result.getDeviceType())
                        .deviceModel(result.getDeviceModel())
                        .hasEnableMode(result.isHasEnableMode());
            }
        }

        return response.build().getDeviceType() != null;
    }

    /**
     * A device no driver could identify is reported per connector.
     */
    private static ErrorLog connectorError(ErrorLog errorLog, ConnectorType connectorType) {
        if (errorLog == ErrorLog.UNSUPPORTED_DEVICE) {
            switch (connectorType) {
                case SSH:
                    return ErrorLog.SSH_UNABLE_TO_IDENTIFY_DEVICE;
                case TELNET:
                    return ErrorLog.TELNET_UNABLE_TO_IDENTIFY_DEVICE;
                default:
                    break;
            }
        }

        return errorLog;
    }
}
