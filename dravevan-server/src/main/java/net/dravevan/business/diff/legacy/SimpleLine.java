package net.dravevan.business.diff.legacy;

import lombok.Value;

/**
 * One line of one side of a {@link LineGroup}. The number is 1-based; a null line (no text, number 0) pads the
 * side that has no line at this row.
 */
@Value
public class SimpleLine {
    int number;
    String text;

    static SimpleLine nullLine() {
        return new SimpleLine(0, null);
    }

    public boolean isNullLine() {
        return text == null;
    }

    public boolean isEmptyLine() {
        return text != null && text.isEmpty();
    }
}
