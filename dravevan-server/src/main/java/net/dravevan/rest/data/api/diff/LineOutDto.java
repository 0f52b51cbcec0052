package net.dravevan.rest.data.api.diff;

import lombok.Builder;
import lombok.Getter;

/**
 * One line of a diff group: 1-based line number (0 and null text when the side has no line there) and text.
 */
@Builder
@Getter
public class LineOutDto {
    private int number;
    private String text;
}
