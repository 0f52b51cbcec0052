package net.dravevan.rest.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Schedule as returned by the API.
 */
@Builder
@Getter
@ToString
public class ScheduleOutDto {
    private Long id;
    private Long createTime;
    private String cronExpression;
    private String name;
}
