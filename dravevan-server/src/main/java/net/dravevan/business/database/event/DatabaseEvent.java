/*
 * Common base type for events raised by the database layer.
 */
package net.dravevan.business.database.event;

import net.dravevan.unsorted.event.DravevanEvent;

public class DatabaseEvent extends DravevanEvent {
}
