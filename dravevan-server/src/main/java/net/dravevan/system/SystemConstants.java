/*
 * Holds the single name string of the discovery and backup dispatching service.
 */
package net.dravevan.system;

public class SystemConstants {

    public static final String DISCOVERY_BACKUP_DISPATCHING_SERVICE_NAME = "Discovery & Backup";
}
