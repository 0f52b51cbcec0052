package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * An account that can access a device, and why: "Owner", "Tag" or "Global".
 */
@Builder
@Getter
public class AccountToDeviceAccess {
    private String username;
    private String accessSource;
}
