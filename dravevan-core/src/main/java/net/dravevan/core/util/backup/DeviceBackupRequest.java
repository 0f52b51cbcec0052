/*
 * Carries the inputs for backing up one device, read through getters and never changed after
 * construction. Lombok's builder calls the explicit all-arguments constructor, which checks every
 * required field, so a build that leaves one unset fails at once with a NullPointerException
 * naming it. Only the enable password and the appendable may be null.
 */
package net.dravevan.core.util.backup;

import java.util.Objects;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.core.api.CustomAppendable;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.PortDto;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Getter
@Builder
public class DeviceBackupRequest {

    private Long id;
    private String address;
    private DeviceVendor deviceVendor;
    private DeviceType deviceType;
    private Credential credential;
    private EnablePassword enablePassword;
    private ConnectorType connectorType;
    private PortDto port;
    private CustomAppendable appendable;
    /**
     * Boxed, yet the constructor rejects null, so a builder that never sets it fails to build.
     */
    private Boolean stripSensitiveData;

    public DeviceBackupRequest(Long id,
                               String address,
                               DeviceVendor deviceVendor,
                               DeviceType deviceType,
                               Credential credential,
                               EnablePassword enablePassword,
                               ConnectorType connectorType,
                               PortDto port,
                               CustomAppendable appendable,
                               Boolean stripSensitiveData) {
        // Checks run in field order, so when several values are missing only the first one is
        // reported.
        this.id = Objects.requireNonNull(id, "id must not be null!");
        this.address = Objects.requireNonNull(address, "Address must not be null!");
        this.deviceVendor = Objects.requireNonNull(deviceVendor, "Device vendor must not be null!");
        this.deviceType = Objects.requireNonNull(deviceType, "Device type must not be null");
        this.credential = Objects.requireNonNull(credential, "Credential must not be null!");
        // Deliberately unchecked, since a device may have no enable password.
        this.enablePassword = enablePassword;
        this.connectorType = Objects.requireNonNull(connectorType, "Connector type must not be null!");
        this.port = Objects.requireNonNull(port, "Port must not be null!");
        // Also unchecked, so callers must handle a null appendable.
        this.appendable = appendable;
        this.stripSensitiveData = Objects.requireNonNull(stripSensitiveData, "Strip sensitive data must not be null");
    }
}
