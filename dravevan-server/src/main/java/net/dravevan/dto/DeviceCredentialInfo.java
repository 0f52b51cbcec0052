package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * A device using a device credential, and whether the credential is bound to it or only discovered.
 */
@Builder
@Getter
public class DeviceCredentialInfo {
    private String address;
    private String description;
    private boolean boundDeviceCredential;
}
