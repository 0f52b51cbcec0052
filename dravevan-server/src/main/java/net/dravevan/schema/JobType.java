package net.dravevan.schema;

/**
 * The job a device is busy with (or the task of a device history job), stored by name.
 */
public enum JobType {
    BACKUP,
    DISCOVERY,
    NONE
}
