/*
 * Row types of the split view, which alone has CHANGE and VOID rows.
 */
package net.dravevan.business.diff2.generator.rows.split;

import net.dravevan.business.diff2.generator.rows.RowType;

public enum SplitRowType implements RowType {
    INSERT, DELETE, CHANGE, COMMON, SEPARATOR, VOID
}
