/*
 * Callbacks a wizard step makes just before and just after its work.
 */
package net.dravevan.system.bootstrap.wizard;

import net.dravevan.system.bootstrap.wizard.step.WizardStep;

public interface WizardStepLifecycleListener {
	
	public void preExecution(WizardStep s);
	
	public void postExecution(WizardStep s);

}
