/*
 * Row for a line that appears unchanged in the unified diff. It passes the COMMON type and null
 * hidden and ignored counts to UnifiedRow. Its overrides return the inherited values and make the
 * package-private revised line number public.
 */
package net.dravevan.business.diff2.generator.rows.unified;

/**
 * Unified common line row - rows unchanged between original and revised.<br>
 *
 */
public class CommonUnifiedRow extends UnifiedRow {

    /**
     * Either line number may be null: UnifiedRowsBuilder passes only the revised number from
     * insert, only the original number from delete, and both from equal.
     */
    CommonUnifiedRow(String value, Integer lineNumber, Integer lineNumberRevised, boolean ignored) {
        super(UnifiedRowType.COMMON, value, lineNumber, lineNumberRevised, null, null, ignored);
    }

    @Override
    public UnifiedRowType getRowType() {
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
    public Integer getLineNumberRevised() {
        return super.getLineNumberRevised();
    }

    @Override
    public boolean isIgnored() {
        return super.isIgnored();
    }
}
