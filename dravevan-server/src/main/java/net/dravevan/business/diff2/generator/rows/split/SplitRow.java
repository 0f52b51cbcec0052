/*
 * Base of every side-by-side row, fixing the type to SplitRowType and making it public. The
 * package-private constructor means rows are created only within this package, as SplitRowsBuilder
 * does.
 */
package net.dravevan.business.diff2.generator.rows.split;

import net.dravevan.business.diff2.generator.rows.AbstractRow;

public abstract class SplitRow extends AbstractRow<SplitRowType> {

    SplitRow(SplitRowType rowType, String value, Integer lineNumber, Integer hiddenRowsCount, Integer ignoredRowsCount,
                    boolean ignored) {
        super(rowType, value, lineNumber, hiddenRowsCount, ignoredRowsCount, ignored);
    }

    @Override
    public SplitRowType getRowType() {
        return super.getRowType();
    }
}
