package net.dravevan.schema;

/**
 * Access role of a system account, stored by name.
 */
public enum Role {
    ADMINISTRATOR,
    OPERATOR,
    READ_ONLY,
    NONE
}
