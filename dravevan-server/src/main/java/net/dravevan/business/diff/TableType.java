package net.dravevan.business.diff;

/**
 * Diff table layout: one line-number column (split/search) or two (unified).
 */
public enum TableType {
    SINGLE_NUMBER_COLUMN, DOUBLE_NUMBER_COLUMN
}
