package net.dravevan.system;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.unsorted.event.DravevanEvent;

/**
 * DravevanImpl publishes this on every context refresh. It is also a state change event, so the
 * state machinery can react to the server becoming ready.
 */
public class ServerReadyEvent extends DravevanEvent implements StateChangeEvent {
}
