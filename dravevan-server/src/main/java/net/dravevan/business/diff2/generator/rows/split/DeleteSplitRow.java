/*
 * Original-side row for a removed line, paired with a VoidSplitRow in the revised list; its
 * ignored flag lets folding count it among ignored rows.
 */
package net.dravevan.business.diff2.generator.rows.split;

public class DeleteSplitRow extends SplitRow {

    DeleteSplitRow(String value, Integer lineNumber, boolean ignored) {
        super(SplitRowType.DELETE, value, lineNumber, null, null, ignored);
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
