/*
 * Outcome of discovering one device: the connections that worked, what they revealed about vendor,
 * type, model and enable mode, and the connector configs that failed.
 */
package software.pritanor.core_api.data.api;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.ErrorConnection;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Getter
@Builder
@ToString
public class DiscoveryResponse implements CorrelatingResponse {

    private final String correlationId;

    private final Long id;

    private final String address;

    private final boolean unexpectedFailed;

    /**
     * Connections that reached and identified the device.
     */
    @Singular
    private final List<Connection> connections;

    private final DeviceVendor deviceVendor;

    private final DeviceType deviceType;

    private final String deviceModel;

    private final boolean hasEnableMode;

    /**
     * Failed attempts are kept apart from working connections, so a discovered device can still
     * list errors.
     */
    @Singular
    private final List<ErrorConnection> errorConnections;

    /**
     * The device counts as discovered once at least one connection to it worked.
     */
    public boolean isDiscovered() {
        // Relies on @Singular keeping connections non-null; one working connection beside two
        // error connections still counts as discovered.
        return !connections.isEmpty();
    }
}
