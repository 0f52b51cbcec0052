/*
 * Device info for a device that is still being probed. The candidate enable passwords are fixed at
 * build time. Setters record the prompts seen after the enable and configure mode changes, whether
 * enable-password discovery has finished, and the discovered password and type.
 * ModeSwitchDeviceInfo later reads the discovered type and password, and both are null until they
 * are set.
 */
package net.dravevan.core.util.device;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.shared.DeviceType;

@Getter
public final class UndiscoveredDeviceInfo extends DeviceInfo {

    private final List<EnablePassword> candidateEnablePasswords;

    @Setter
    private String promptPostEnableModeChange = null;
    @Setter
    private String promptPostConfigureModeChange = null;

    @Setter
    private boolean enablePasswordDiscoveryComplete = false;
    @Setter
    private EnablePassword discoveredEnablePassword = null;
    @Setter
    private DeviceType discoveredType = null;

    @Builder
    private UndiscoveredDeviceInfo(String address,
                                   String username,
                                   String password,
                                   String requestId,
                                   List<EnablePassword> candidateEnablePasswords) {
        super(address, username, password, requestId);
        this.candidateEnablePasswords = candidateEnablePasswords;
    }
}
