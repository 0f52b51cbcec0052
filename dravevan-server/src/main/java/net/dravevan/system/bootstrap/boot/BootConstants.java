/*
 * Holds two public string constants for other code to refer to by name.
 */
package net.dravevan.system.bootstrap.boot;

public class BootConstants {
    public static final String GROUP = "group";
    public static final String DB_CONFIG = "db-config";
}
