/*
 * Row for a line added in the revised text. It is built with the INSERT type and only a revised
 * line number, so the original number and both counts are null.
 */
package net.dravevan.business.diff2.generator.rows.unified;

/**
 * Unified inserted line row - new line has been added to revised.<br>
 *
 */
public class InsertUnifiedRow extends UnifiedRow {

    InsertUnifiedRow(String value, Integer lineNumberRevised, boolean ignored) {
        super(UnifiedRowType.INSERT, value, null, lineNumberRevised, null, null, ignored);
    }

    @Override
    public UnifiedRowType getRowType() {
        return super.getRowType();
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    /**
     * The original number passed to super is null, so this reports the revised position and
     * callers get a number for inserted rows too.
     */
    @Override
    public Integer getLineNumber() {
        return getLineNumberRevised();
    }

    @Override
    public boolean isIgnored() {
        return super.isIgnored();
    }
}
