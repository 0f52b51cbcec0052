/*
 * Base for events about a single boot step; it keeps the step that succeeded or failed so
 * listeners can read its name and outcome.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.bootstrap.Step;

public abstract class BootStepEvent extends BootEvent {
    private final Step bootStep;
    public BootStepEvent(Step bootStep) {
        this.bootStep = bootStep;
    }

    public Step getBootStep() {
        return bootStep;
    }
}
