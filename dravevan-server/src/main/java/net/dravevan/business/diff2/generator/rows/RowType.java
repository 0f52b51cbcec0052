package net.dravevan.business.diff2.generator.rows;

/**
 * Type of an {@link AbstractRow}; each view has its own set.
 */
public interface RowType {
}
