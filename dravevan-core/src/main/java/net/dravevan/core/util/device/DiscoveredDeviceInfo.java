/*
 * Device info for a device whose type and enable password are already known. It is built through a
 * builder on a private constructor, which passes the shared connection fields to the base class.
 * ModeSwitchDeviceInfo reads the type and enable password from it directly.
 */
package net.dravevan.core.util.device;

import lombok.Builder;
import lombok.Getter;

import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.shared.DeviceType;

@Getter
public final class DiscoveredDeviceInfo extends DeviceInfo {


    private final DeviceType type;
    private final EnablePassword enablePassword;

    @Builder
    private DiscoveredDeviceInfo(String address,
                                 String username,
                                 String password,
                                 String requestId,
                                 DeviceType type,
                                 EnablePassword enablePassword) {
        super(address, username, password, requestId);
        this.type = type;
        this.enablePassword = enablePassword;
    }
}
