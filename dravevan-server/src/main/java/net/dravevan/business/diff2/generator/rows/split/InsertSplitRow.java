package net.dravevan.business.diff2.generator.rows.split;

/**
 * Revised-side row for an added line, paired with a VoidSplitRow in the original.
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
