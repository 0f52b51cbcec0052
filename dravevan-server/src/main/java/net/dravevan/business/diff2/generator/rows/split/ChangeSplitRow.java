/*
 * Row for a changed line, used on both sides with each side's own text and line number; it is
 * never marked ignored.
 */
package net.dravevan.business.diff2.generator.rows.split;

public class ChangeSplitRow extends SplitRow {

    ChangeSplitRow(String value, Integer lineNumber) {
        super(SplitRowType.CHANGE, value, lineNumber, null, null, false);
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public Integer getLineNumber() {
        return super.getLineNumber();
    }
}
