/*
 * Row for an original line that is missing from the revised text. It is built with the DELETE type
 * and only the original line number; the revised number and both counts stay null.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import lombok.NonNull;

/**
 * Unified removed line row - original line has been removed in revised.<br>
 *
 */
public class DeleteUnifiedRow extends UnifiedRow {

    /**
     * Lombok NonNull makes this constructor throw NullPointerException when value or lineNumber is
     * null, so a delete row always has text and an original position.
     */
    DeleteUnifiedRow(@NonNull String value, @NonNull Integer lineNumber, boolean ignored) {
        super(UnifiedRowType.DELETE, value, lineNumber, null, null, null, ignored);
    }

    @Override
    public UnifiedRowType getRowType() {
        return super.getRowType();
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public Integer getLineNumber() {
        return super.getLineNumber();
    }

    @Override
    public boolean isIgnored() {
        return super.isIgnored();
    }
}
