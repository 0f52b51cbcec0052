/*
 * Published when a step throws any StepException other than the wizard one.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.bootstrap.Step;

public class BootStepFailedEvent extends BootStepEvent {
    public BootStepFailedEvent(Step bootStep) {
        super(bootStep);
    }
}
