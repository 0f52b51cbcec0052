package net.dravevan.core.cli.mode;

/**
 * CLI modes a session can be switched into. OTHER covers vendor-specific levels reached by
 * specification hooks.
 */
public enum ModeSwitchType {
    ENABLE,
    CONFIGURE,
    OTHER
}
