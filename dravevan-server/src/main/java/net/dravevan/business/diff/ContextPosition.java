package net.dravevan.business.diff;

/**
 * Where a run of context rows sits: before the first change, between two changes or after the last one.
 */
public enum ContextPosition {
    START, BETWEEN, END
}
