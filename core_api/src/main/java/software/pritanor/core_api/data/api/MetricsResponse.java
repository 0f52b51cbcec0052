/*
 * Snapshot of core workload: minimum, average and maximum durations of discovery and backup, plus
 * load and running counts for each of the four job kinds.
 */
package software.pritanor.core_api.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class MetricsResponse {

    private final int minDiscoveryDuration;
    private final int avgDiscoveryDuration;
    private final int maxDiscoveryDuration;

    private final int minBackupDuration;
    private final int avgBackupDuration;
    private final int maxBackupDuration;

    /**
     * Primitive ints, so any figure the builder is not given comes out as 0.
     */
    private final int discoveryLoad;
    private final int backupLoad;
    private final int scanLoad;
    private final int interactionLoad;

    private final int discoveryRunning;
    private final int backupRunning;
    private final int scanRunning;
    private final int interactionRunning;
}
