package net.dravevan.dto.search;

import java.time.Instant;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * DTO object containing all the specs and filters relevant for backup search
 *
 */
@ToString
@Builder
@Getter
public class BackupSearchRequest {

    /**
     * Set once, in epoch milliseconds, when the request object is created. Being final and
     * initialized, it gets no builder method.
     */
    @Getter
    private final long startTime = Instant.now().toEpochMilli();

    @Getter
    private SearchSpecs searchSpecs;

    @Getter
    private DeviceFilter deviceFilter;

    @Getter
    private BackupFilter backupFilter;

    @Getter
    private Paginator paginator;
}
