package net.dravevan.rest.data.api.diff;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import net.dravevan.business.diff.legacy.LineGroupType;

/**
 * One group of a backup diff: inserted groups carry revised lines only, deleted groups original lines only.
 */
@Builder
@Getter
public class LineGroupOutDto {
    private LineGroupType type;
    @Singular
    private List<LineOutDto> originalLines;
    @Singular
    private List<LineOutDto> revisedLines;
}
