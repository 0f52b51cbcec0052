package net.dravevan.rest.data.api.diff;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * Diff of two backups as returned by the API.
 */
@Builder
@Getter
public class BackupDiffOutDto {
    private DeviceInfoOutDto origDeviceInfo;
    private DeviceInfoOutDto revDeviceInfo;
    @Singular
    private List<LineGroupOutDto> lineGroups;
}
