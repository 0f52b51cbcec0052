package net.dravevan;

/**
 * A configuration that can be switched on and off.
 */
public interface Configurable {

   Boolean getEnabled();
}
