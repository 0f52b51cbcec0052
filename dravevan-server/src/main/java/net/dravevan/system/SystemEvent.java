package net.dravevan.system;

import net.dravevan.unsorted.event.DravevanEvent;

/**
 * Base type for system-level events. It adds nothing to DravevanEvent.
 */
public class SystemEvent extends DravevanEvent {
}
