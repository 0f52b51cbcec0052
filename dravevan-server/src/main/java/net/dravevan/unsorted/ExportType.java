/*
 * Names the two export scopes: all backups, or only the latest backups.
 */
package net.dravevan.unsorted;

public enum ExportType {
    ALL_BACKUPS,
    LATEST_BACKUPS
}
