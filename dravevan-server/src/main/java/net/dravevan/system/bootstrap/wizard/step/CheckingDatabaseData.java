/*
 * Wizard step whose doRun checks nothing; it only marks itself succeeded, so the chain goes
 * straight on to its next step.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckingDatabaseData extends WizardStep {

	private static final Logger log = LoggerFactory.getLogger(CheckingDatabaseData.class);

	@Override
	public String getStepNameI18Key() {
		return "Checking database for existing data presence";
	}

	@Override
	public void doRun() throws StepException {
		setStepSucceed();
	}
	
	

}
