package net.dravevan.business.diff;

/**
 * Kind of a diff table text column; decides its colour and prefix.
 */
public enum ColumnType {
    INSERT, DELETE, CHANGE, VOID, HIDDEN, COMMON
}
