/*
 * Event published after a step's doRun returns or throws, carrying that step; its string form
 * includes the step.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.system.bootstrap.wizard.step.WizardStep;

public class WizardStepFinishedEvent extends WizardStepEvent {
	
	public WizardStepFinishedEvent(WizardStep step) {
		super(step);
	}
	
	@Override
	public String toString() {
		return "WizardStepFinishedEvent{"
				+ "step=" + this.getStep()
				+ '}';
	}

}
