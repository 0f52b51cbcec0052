/*
 * Lists the two RADIUS authentication methods; RadiusConfig stores the chosen constant by name.
 */
package net.dravevan.schema;

public enum RadiusAuthProtocol {
    CHAP,
    PAP
}
