/*
 * Package-private base for step events that holds the step passed at construction and returns it
 * from getStep.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.system.bootstrap.wizard.step.WizardStep;

abstract class WizardStepEvent extends WizardEvent  {
	
	private final WizardStep step;
	
	public WizardStep getStep() {
		return this.step;
	}
	
	public WizardStepEvent(WizardStep step) {
		this.step = step;
	}

}
