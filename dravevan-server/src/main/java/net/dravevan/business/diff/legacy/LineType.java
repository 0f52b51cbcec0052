/*
 * Kind of one diff display line, separators included.
 */
package net.dravevan.business.diff.legacy;

public enum LineType {
    SEPARATOR, COMMON, REMOVED, INSERTED
}
