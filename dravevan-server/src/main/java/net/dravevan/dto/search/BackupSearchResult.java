/*
 * Outcome of a backup search: matched backups grouped per device, the request, an optional error
 * message and the paging state, built through Lombok.
 */
package net.dravevan.dto.search;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;

@ToString
@Builder
@Getter
public class BackupSearchResult {

    private final BackupSearchRequest searchRequest;

    private final Map<Device, Set<Backup>> resultMap;

    private final String errorMessage;

    private final Paginator paginator;

    public boolean hasError() {
        return Objects.nonNull(this.errorMessage);
    }

    /**
     * A null map counts as empty, so callers need not null-check it first.
     */
    public boolean isEmpty() {
        return Objects.isNull(this.resultMap) || this.resultMap.isEmpty();
    }
}
