package net.dravevan.dto;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;

/**
 * Initial data of the configuration search view: all tag names and the earliest backup time (epoch seconds).
 */
@Builder
@Getter
public class ConfigSearchInitDataDto {
    private Set<String> tagNames;
    private Long initialTimestamp;
}
