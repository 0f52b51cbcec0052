/*
 * Row for a line treated as unchanged. The flag-only constructor makes a textless placeholder
 * opposite a blank inserted or deleted line; the other carries the text and line number.
 */
package net.dravevan.business.diff2.generator.rows.split;

public class CommonSplitRow extends SplitRow {

    CommonSplitRow(boolean ignored) {
        super(SplitRowType.COMMON, null, null, null, null, ignored);
    }

    CommonSplitRow(String value, Integer lineNumber, boolean ignored) {
        super(SplitRowType.COMMON, value, lineNumber, null, null, ignored);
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
