package net.dravevan.rest.data.api;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Device as sent to the API for creation or update. A null field leaves that property unchanged on update; a
 * schedule id of -1 selects the default schedule.
 */
@Getter
@Setter
@ToString
public class DeviceInDto {
    private Long id;
    private String address;
    private String description;
    private Long scheduleId;
}
