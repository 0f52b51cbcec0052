package net.dravevan.schema;

/**
 * Where an account's password is checked, stored by name.
 */
public enum AuthenticationType {
    LOCAL,
    RADIUS
}
