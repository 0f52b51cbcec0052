/*
 * Textless placeholder on the side that lacks an inserted or deleted line, keeping both lists
 * aligned.
 */
package net.dravevan.business.diff2.generator.rows.split;

public class VoidSplitRow extends SplitRow {

    VoidSplitRow(boolean ignored) {
        super(SplitRowType.VOID, null, null, null, null, ignored);
    }

    @Override
    public boolean isIgnored() {
        return super.isIgnored();
    }
}
