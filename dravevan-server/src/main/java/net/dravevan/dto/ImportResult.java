package net.dravevan.dto;

/**
 * Import outcome. The two NO_EXIST values report a missing referenced entity.
 */
public enum ImportResult {
    /**
     * Schedule doesn't exist
     */
    SCHEDULE_NO_EXIST,

    REMOVED,

    NO_CHANGE,

    UPDATED,

    /**
     * Group doesn't exist
     */
    GROUP_NO_EXIST
}
