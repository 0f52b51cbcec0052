/*
 * Immutable value for one displayed diff row: its kind, text, line number, the two counts a folded
 * separator reports, and whether the row is an ignored blank line. All getters are protected, so
 * each subclass decides which of these it publishes; fields a row kind does not use are passed as
 * null.
 */
package net.dravevan.business.diff2.generator.rows;

public abstract class AbstractRow<T extends RowType> {

    private final T rowType;

    private final String value;

    private final Integer lineNumber;

    private final Integer hiddenRowsCount;

    private final Integer ignoredRowsCount;

    private final boolean ignored;

    protected AbstractRow(T rowType, String value, Integer lineNumber, Integer hiddenRowsCount, Integer ignoredRowsCount,
                          boolean ignored) {
        this.rowType = rowType;
        this.value = value;
        this.lineNumber = lineNumber;
        this.hiddenRowsCount = hiddenRowsCount;
        this.ignoredRowsCount = ignoredRowsCount;
        this.ignored = ignored;
    }

    protected T getRowType() {
        return rowType;
    }

    protected String getValue() {
        return value;
    }

    protected Integer getLineNumber() {
        return lineNumber;
    }

    protected Integer getHiddenRowsCount() {
        return hiddenRowsCount;
    }

    protected Integer getIgnoredRowsCount() {
        return ignoredRowsCount;
    }

    protected boolean isIgnored() {
        return ignored;
    }
}
