/*
 * Base for unified diff rows that adds a revised-side line number to what AbstractRow keeps. The
 * package-private constructor limits subclasses to this package.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import net.dravevan.business.diff2.generator.rows.AbstractRow;

/**
 * Abstract base class representing one configuration line in diff.<br>
 *
 */
public abstract class UnifiedRow extends AbstractRow<UnifiedRowType> {

    /**
     * Position in the revised text, or null when the row has no revised counterpart, as with
     * delete and separator rows.
     */
    private final Integer lineNumberRevised;

    UnifiedRow(UnifiedRowType rowType, String value, Integer lineNumber, Integer lineNumberRevised, Integer hiddenRowsCount, Integer ignoredRowsCount, boolean ignored) {
        super(rowType, value, lineNumber, hiddenRowsCount, ignoredRowsCount, ignored);
        this.lineNumberRevised = lineNumberRevised;
    }

    @Override
    public UnifiedRowType getRowType() {
        return super.getRowType();
    }

    /**
     * Package-private. CommonUnifiedRow makes it public, and InsertUnifiedRow reports it through
     * getLineNumber.
     */
    Integer getLineNumberRevised() {
        return lineNumberRevised;
    }
}
