/*
 * Protocols a connector can use to reach a device.
 */
package software.pritanor.core_api.shared;

public enum ConnectorType {
    HTTP,
    HTTPS,
    SSH,
    TELNET
}
