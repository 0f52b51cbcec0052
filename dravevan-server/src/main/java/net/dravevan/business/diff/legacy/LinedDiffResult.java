package net.dravevan.business.diff.legacy;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * Display lines of a diff, separators included, in output order.
 */
@Builder
@Getter
public class LinedDiffResult {
    @Singular
    private List<Line> lines;
}
