/*
 * A device already known by vendor and type, with the connections that worked for it; backup and
 * interaction batches carry these.
 */
package software.pritanor.core_api.data;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Getter
@Builder
@ToString
public class DiscoveredDevice {

    private final Long id;

    private final String address;

    private final DeviceVendor deviceVendor;

    private final DeviceType deviceType;

    @Singular
    private final List<Connection> connections;

    /**
     * Boxed Boolean, so it is null when the builder never set it.
     */
    private final Boolean stripSensitiveData;
}
