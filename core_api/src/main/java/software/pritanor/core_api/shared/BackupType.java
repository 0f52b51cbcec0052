/*
 * Whether a backup's bytes hold binary data or text.
 */
package software.pritanor.core_api.shared;

public enum BackupType {
    BINARY,
    TEXT
}
