package net.dravevan.business.aaa.event;

import net.dravevan.unsorted.event.DravevanEvent;

/**
 * Base of the login and logout events.
 */
public abstract class UserAuthenticationEvent extends DravevanEvent {
}
