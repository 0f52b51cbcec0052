/*
 * Row types of the unified view, which has no CHANGE or VOID rows.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import net.dravevan.business.diff2.generator.rows.RowType;

public enum UnifiedRowType implements RowType {
    INSERT, DELETE, COMMON, SEPARATOR
}
