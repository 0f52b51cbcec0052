package net.dravevan.rest.data.api.diff;

import lombok.Builder;
import lombok.Getter;

/**
 * Device of a diffed backup as returned by the API.
 */
@Builder
@Getter
public class DeviceInfoOutDto {
    private Long id;
    private Long createTime;
    private String address;
    private String description;
    private String model;
    private String vendor;
    private String type;
}
