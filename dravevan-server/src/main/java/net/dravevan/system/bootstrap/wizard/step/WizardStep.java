/*
 * Base for wizard steps. run wraps the subclass's doRun with the listener callbacks and, on
 * success, picks and runs the next step, so one run call runs the whole chain.
 */
package net.dravevan.system.bootstrap.wizard.step;

import java.util.LinkedHashMap;
import java.util.Map;

import net.dravevan.system.bootstrap.Condition;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.wizard.WizardStepLifecycleListener;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

public abstract class WizardStep extends Step {

	/**
	 * Keeps insertion order, so getNext checks successors in the order they were added. Adding a
	 * step again replaces its condition but keeps its first position.
	 */
	private Map<WizardStep, Condition> nextSteps = new LinkedHashMap<>();
	private WizardStepLifecycleListener lifecycleListener;
	private WizardDataStorage dataStorage;
	
	@Override
	public void run() throws StepException {
		
		this.lifecycleListener.preExecution(this);
		boolean succeed = false;
		try {
			doRun();
			succeed = true;
		}
		finally {
			// postExecution fires whether doRun returned or threw. The next step runs inside this
			// finally block, so its exceptions pass up through every earlier run.
			this.lifecycleListener.postExecution(this);
			if (succeed) {
				WizardStep next = this.getNext();
				if (next != null) {
					next.run();
				}
			}
			
		}
	}
		
	
	abstract void doRun() throws StepException;

	public WizardStep getNext() {
		// Returns the first successor whose condition is null or validates. For example, after
		// addNext(A, c) and addNext(B), a false c yields B. If nothing matches, the result is null
		// and the chain ends.
		for (WizardStep step : this.nextSteps.keySet()) {
			Condition condition = nextSteps.get(step);
			if (condition == null || condition.validate()) {
				return step;
			}
		}
		return null;
	}

	public void addNext(WizardStep step) {
		this.nextSteps.put(step, null);
	}
	
	public void addNext(WizardStep step, Condition condition) {
		this.nextSteps.put(step, condition);
	}

	public void setLifecycleListener(WizardStepLifecycleListener lifecycleListener) {
		this.lifecycleListener = lifecycleListener;
	}

	public WizardDataStorage getDataStorage() {
		return dataStorage;
	}

	public void setDataStorage(WizardDataStorage dataStorage) {
		this.dataStorage = dataStorage;
	}

}
