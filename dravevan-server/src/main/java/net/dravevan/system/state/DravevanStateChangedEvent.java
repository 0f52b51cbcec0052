/*
 * Carries no data; it only signals that state changes were applied.
 */
package net.dravevan.system.state;

import net.dravevan.unsorted.event.DravevanEvent;

public class DravevanStateChangedEvent extends DravevanEvent {

	@Override
	public String toString() {
		return "DravevanStateChangedEvent{}";
	}
}
