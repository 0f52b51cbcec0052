/*
 * Collects a device's details for the info popup through Lombok's builder. @Singular lets the
 * builder add connector infos one at a time and makes the built list unmodifiable.
 */
package net.dravevan.dto;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import net.dravevan.schema.Schedule;

/**
 * Details shown in the device info popup.
 */
@Builder
@Getter
public class DeviceInfo {
    private Long deviceId;
    private Long createTime;
    private String address;
    private String description;
    private String owner;
    private Schedule schedule;
    private boolean hasEnableMode;
    private boolean manage;
    private boolean boundCredential;
    private boolean boundEnablePassword;
    private boolean securedEnablePassword;
    private String enablePassword;
    @Singular
    private List<ConnectorInfo> connectorInfos;
}
