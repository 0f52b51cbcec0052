package net.dravevan.dto.search;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * search filter parameters related to backups
 *
 */
@ToString
@Builder
@Getter
public class BackupFilter {

    /**
     * filter type specifying what kind of backups should be searched: ALL - match all backups in the system LATEST -
     * match latest backup of each device TIME_RANGE - match backups with timestamps between <code>since</code> and
     * <code>until</code>
     */
    public enum Type {
        ALL,
        LATEST,
        TIME_RANGE
    }

    /**
     * Type, since and until are read together: since and until bound the search only for
     * TIME_RANGE.
     */
    @Builder.Default
    private Type type = Type.LATEST;

    @Builder.Default
    private long since = -1L;

    @Builder.Default
    private long until = -1L;
}
