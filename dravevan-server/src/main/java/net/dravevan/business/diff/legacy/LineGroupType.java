/*
 * Kind of a line group in a grouped diff result.
 */
package net.dravevan.business.diff.legacy;

public enum LineGroupType {
    COMMON, CHANGED, INSERTED, DELETED
}
