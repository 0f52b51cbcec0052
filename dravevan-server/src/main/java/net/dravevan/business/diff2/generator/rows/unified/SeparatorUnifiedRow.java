/*
 * Marker row placed between the shown parts of the diff, holding how many rows were hidden and how
 * many were ignored. It has no text or line numbers and is never flagged as ignored.
 */
package net.dravevan.business.diff2.generator.rows.unified;

/**
 * Unified separator line row - separates individual diff blocks in order to provide "snapshots" of the changes.<br>
 *
 */
public class SeparatorUnifiedRow extends UnifiedRow {

    /**
     * UnifiedRowsBuilder.buildSeparatorRow creates these from int counts, so rows made that way
     * always have non-null counts.
     */
    SeparatorUnifiedRow(Integer hiddenRowsCount, Integer ignoredRowsCount) {
        super(UnifiedRowType.SEPARATOR, null, null, null, hiddenRowsCount, ignoredRowsCount, false);
    }

    @Override
    public UnifiedRowType getRowType() {
        return super.getRowType();
    }

    @Override
    public Integer getHiddenRowsCount() {
        return super.getHiddenRowsCount();
    }

    @Override
    public Integer getIgnoredRowsCount() {
        return super.getIgnoredRowsCount();
    }

    /**
     * Prints only the two counts, since the type is fixed and the text and line numbers are null.
     */
    @Override
    public String toString() {
        return "SeparatorUnifiedRow{" +
                "hiddenRowsCount=" + getHiddenRowsCount() +
                ", ignoredRowsCount=" + getIgnoredRowsCount() +
                '}';
    }
}
