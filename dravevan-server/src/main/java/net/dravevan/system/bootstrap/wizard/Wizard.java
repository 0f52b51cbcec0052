/*
 * Runs a chain of wizard steps that starts at one initial step, tracks running, finished and
 * failed flags, and publishes Spring application events when each step starts and ends and when
 * the whole chain succeeds. Callers register steps with addWizardStep and setInitialStep, then
 * call init once so every registered step gets the shared context map, the data storage and the
 * lifecycle listener. A step added after init has no listener and fails with a
 * NullPointerException when it runs. completeWizard runs the initial step, which runs its own
 * successors. reset clears the flags and the processed list so the chain can be run again.
 */
package net.dravevan.system.bootstrap.wizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardStepFinishedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardStepStartedEvent;
import net.dravevan.system.bootstrap.wizard.step.WizardStep;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;

public class Wizard {

    private static final Logger log = LoggerFactory.getLogger(Wizard.class);

    /**
     * The flags are volatile so threads polling isRunning, isFinished or isFailed see changes made
     * by the thread running completeWizard.
     */
    private volatile boolean running = false;
    private volatile boolean finished = false;
    private volatile boolean failed = false;

    private final ApplicationContext appContext;
    private final WizardDataStorage dataStorage;

    private final List<WizardStep> processedSteps = new ArrayList<>();
    private final List<WizardStep> allSteps = new ArrayList<>();
    private WizardStep initialStep;

    private WizardStepLifecycleListener wizardStepLifecycleListener = new WizardStepLifecycleListener() {

        @Override
        public void preExecution(WizardStep step) {
            // Steps are recorded in the order they start, and a step that later fails is still
            // recorded.
            processedSteps.add(step);
            appContext.publishEvent(new WizardStepStartedEvent(step));
        }

        @Override
        public void postExecution(WizardStep step) {
            appContext.publishEvent(new WizardStepFinishedEvent(step));
        }

    };

    public Wizard(ApplicationContext appContext, WizardDataStorage dataStorage) {
        this.appContext = appContext;
        this.dataStorage = dataStorage;
    }

    public void init() {

        // A single map shared by every step lets a value one step puts in, such as the "group"
        // entry, be read by later steps.
        Map<Object, Object> contextMap = new HashMap<>();

        this.allSteps.forEach(step -> {
            step.setContext(contextMap);
            step.setDataStorage(this.dataStorage);
            step.setLifecycleListener(this.wizardStepLifecycleListener);
        });
    }

    public void setInitialStep(WizardStep step) {
        this.initialStep = step;
    }

    public void addWizardStep(WizardStep step) {
        this.allSteps.add(step);
    }

    @Async
    public void completeWizard() {
        // The check and the set happen under one lock, so two concurrent calls cannot both start
        // the chain, and a call after success returns at once.
        synchronized (this) {
            if (finished || running) {
                return;
            }
            this.running = true;
        }

        // A StepException sets failed and returns without setting finished, so a later call may
        // retry. Any other exception propagates with failed left unchanged.
        try {
            this.initialStep.run();
        } catch (StepException ex) {
            this.failed = true;
            log.warn("Wizard failed. Reason = {}. {}",
                    ex.getMessage(), this);
            return;
        } finally {
            // Runs on success, on StepException and on any other exception, so the wizard never
            // stays marked as running.
            this.running = false;
        }

        this.finished = true;
        this.failed = false;

        log.trace("Wizard has finished successfully. {}", this);
        this.appContext.publishEvent(new WizardFinishedEvent());
    }

    public List<WizardStep> getProcessedSteps() {
        // Returns a read-only view, so callers see steps added later but cannot change the list.
        return Collections.unmodifiableList(this.processedSteps);
    }

    public void reset() {
        // Refuses to reset while running, so the step states and the processed list are not
        // cleared under a live chain.
        if (running) {
            log.warn("Cannot reset wizard while its running!");
            return;
        }

        this.running = false;
        this.failed = false;
        this.finished = false;
        this.processedSteps.clear();
        this.allSteps.forEach(Step::reset);

        log.trace("Wizard reset. {}", this);
    }

    @Override
    public String toString() {
        return "Wizard{"
                + "running=" + this.running
                + ", finished=" + this.finished
                + ", failed=" + this.failed
                + '}';
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isFailed() {
        return this.failed;
    }

    public WizardDataStorage getDataStorage() {
        return this.dataStorage;
    }

}
