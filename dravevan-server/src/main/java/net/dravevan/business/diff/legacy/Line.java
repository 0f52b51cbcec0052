/*
 * One row of a flattened diff; separator rows set only type and hiddenLines.
 */
package net.dravevan.business.diff.legacy;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class Line {
    private LineType type;
    private String text;
    private int originalPosition;
    private int revisedPosition;
    private int hiddenLines;
}
