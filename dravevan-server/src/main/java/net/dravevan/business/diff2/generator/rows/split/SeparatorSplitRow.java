/*
 * Marker standing in for a folded run of context rows; it has no text or line number, only the
 * counts of hidden and ignored rows it replaces.
 */
package net.dravevan.business.diff2.generator.rows.split;

public class SeparatorSplitRow extends SplitRow {

    SeparatorSplitRow(Integer hiddenRowsCount, Integer ignoredRowsCount) {
        super(SplitRowType.SEPARATOR, null, null, hiddenRowsCount, ignoredRowsCount, false);
    }

    @Override
    public Integer getHiddenRowsCount() {
        return super.getHiddenRowsCount();
    }

    @Override
    public Integer getIgnoredRowsCount() {
        return super.getIgnoredRowsCount();
    }
}
