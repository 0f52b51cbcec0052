package net.dravevan.business.diff2.generator.rows.split;

/**
 * Revised-side row for an added line, paired with a VoidSplitRow in the original. Only its row
 * type is public; the other getters stay protected.
 */
public class InsertSplitRow extends SplitRow {

    InsertSplitRow(String value, Integer lineNumber, boolean ignored) {
        super(SplitRowType.INSERT, value, lineNumber, null, null, ignored);
    }

    @Override
    public SplitRowType getRowType() {
        return super.getRowType();
    }

    @Override
    protected String getValue() {
        return super.getValue();
    }

    @Override
    protected Integer getLineNumber() {
        return super.getLineNumber();
    }

    @Override
    protected boolean isIgnored() {
        return super.isIgnored();
    }
}
