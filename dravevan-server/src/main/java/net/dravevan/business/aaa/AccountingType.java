/*
 * Enumerates the two accounting kinds, start and stop.
 */
package net.dravevan.business.aaa;

public enum AccountingType {
   START,
   STOP
}
