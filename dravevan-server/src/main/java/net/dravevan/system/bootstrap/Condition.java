package net.dravevan.system.bootstrap;

/**
 * Guard of a transition to the next wizard step.
 */
@FunctionalInterface
public interface Condition {

    boolean validate();
}
