package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;
import net.dravevan.business.diff.legacy.GroupedDiffResult;
import net.dravevan.schema.Device;

/**
 * Diff of two backups together with the devices they belong to.
 */
@Builder
@Getter
public class DiffResult {
    private Device origDevice;
    private Device revDevice;
    private GroupedDiffResult diffResult;
}
