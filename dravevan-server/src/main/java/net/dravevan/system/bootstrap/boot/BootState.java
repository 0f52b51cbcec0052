package net.dravevan.system.bootstrap.boot;

/**
 * Progress of the {@link Boot} sequence.
 */
public enum BootState {
    STANDBY,
    INITIALIZED,
    RUNNING,
    ERROR,
    FINISHED
}
