/*
 * Immutable event reporting whether the database is reachable; it is also a state-change event,
 * and its single connected flag is fixed at construction.
 */
package net.dravevan.business.database.event;

import net.dravevan.system.state.StateChangeEvent;

public class DatabaseReachabilityEvent extends DatabaseEvent implements StateChangeEvent {

	private final boolean connected;

	@Override
	public String toString() {
		return "DatabaseReachabilityEvent{" +
				"connected=" + connected +
				'}';
	}

	public boolean isConnected() {
		return connected;
	}

	public DatabaseReachabilityEvent(boolean connected) {
		this.connected = connected;
	}

}
