package net.dravevan.core.util.discovery;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.PortDto;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.core_api.shared.ErrorLog;

/**
 * Outcome of discovering one device over one connector. The enable mode fields are set after the
 * device is identified.
 */
@Getter
@Setter
@Builder
public class DeviceDiscoveryResult {

    private PortDto port;
    private List<Credential> credentials;
    private ErrorLog errorLog;

    private DeviceVendor deviceVendor;
    private DeviceType deviceType;
    private String deviceModel;

    private boolean hasEnableMode;
    private EnablePassword enablePassword;
}
