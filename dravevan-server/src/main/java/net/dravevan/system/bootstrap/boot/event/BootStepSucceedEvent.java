/*
 * Published after a step's run() returns normally; skipped finished steps produce none.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.bootstrap.Step;

public class BootStepSucceedEvent extends BootStepEvent {
    public BootStepSucceedEvent(Step bootStep) {
        super(bootStep);
    }
}
