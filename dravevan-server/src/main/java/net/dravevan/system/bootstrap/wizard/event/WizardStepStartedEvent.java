/*
 * Event published just before a step's doRun, carrying that step; the wizard records the step as
 * processed at the same moment.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.system.bootstrap.wizard.step.WizardStep;

public class WizardStepStartedEvent extends WizardStepEvent {
	
	public WizardStepStartedEvent(WizardStep step) {
		super(step);
	}
	
	@Override
	public String toString() {
		return "WizardStepStartedEvent{"
				+ "step=" + this.getStep()
				+ '}';
	}

}
