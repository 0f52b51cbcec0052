/*
 * Runs an ordered chain of steps that share one context map and publishes an application event for
 * each step that succeeds, for a step that fails, and for the end of the chain. Calls must come in
 * order: addStep for each step, then init(), which hands the map to every step and allows booting,
 * then boot(). After an ERROR, boot() can be called again and resumes at the step that failed,
 * skipping steps already marked finished. A WizardRequiredException ends the chain as FINISHED
 * with the wizard flag set, rather than as an error.
 */
package net.dravevan.system.bootstrap.boot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepFailedEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepSucceedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;

public class Boot {

    private static final Logger log = LoggerFactory.getLogger(Boot.class);

    /**
     * boot() refuses to start until init() has moved this state to INITIALIZED.
     */
    private BootState state = BootState.STANDBY;
    private final ApplicationContext appContext;

    // boot steps share a single context map
    private final Map<Object, Object> context = new HashMap<>();

    /**
     * volatile so that a thread reading the flag sees the value written by boot(), which is marked
     * to run asynchronously.
     */
    private volatile boolean wizardRequired = false;

    private final List<Step> chain = new ArrayList<>();
    /**
     * Index of the next step to run. It advances when a step's run() returns normally or the step
     * is skipped as already finished, so a retry starts at the failed step.
     */
    private int currentIndex = 0;

    public Boot(ApplicationContext context) {
        this.appContext = context;
    }

    public void addStep(Step bootStep) {
        chain.add(bootStep);
    }

    // prepare the boot sequence
    public void init() {
        // Only steps already added receive the map, so every addStep call must come before this.
        chain.forEach(bootStep ->
                bootStep.setContext(context));

        // ready for boot
        state = BootState.INITIALIZED;
    }

    @Async
    public void boot() {
        // allow retry after failure
        if (state != BootState.INITIALIZED &&
                state != BootState.ERROR) {
            log.error("[start] Cannot start boot. Required state == INITIALIZED or ERROR, current = '{}'", state);
            return;
        }

        state = BootState.RUNNING;
        // Captured once because currentIndex changes inside the loop. For example, with three
        // steps where the step at index 1 failed, currentIndex is still 1, and a retry starts
        // there.
        int offset = currentIndex;

        for (int i = offset; i < chain.size(); i++) {
            Step step = chain.get(i);

            try {
                // A finished step, for example one marked done through resolve(), still advances
                // the index but publishes no success event.
                if (!step.isFinished()) {
                    step.run();
                    currentIndex++;
                    appContext.publishEvent(new BootStepSucceedEvent(step));
                } else {
                    currentIndex++;
                }
            } catch (StepException e) {
                // The index is not advanced here, so getCurrent() still returns the step that
                // asked for the wizard.
                if (e instanceof WizardRequiredException) {
                    log.debug("[start] Boot chain finished. Wizard is required");
                    wizardRequired = true;
                    state = BootState.FINISHED;
                    appContext.publishEvent(new BootFinishEvent(true));
                    return;
                } else {
                    log.debug("[start] Boot chain stopped. Boot step '{}' has failed. Reason = '{}'", step.getStepNameI18Key(), e.getMessage());
                    // The index stays on this step, so the next boot() call reruns it.
                    state = BootState.ERROR;
                    appContext.publishEvent(new BootStepFailedEvent(step));
                    return;
                }
            }
        }

        log.debug("[start] Boot chain finished");
        state = BootState.FINISHED;
        appContext.publishEvent(new BootFinishEvent(false));
    }

    public BootState getState() {
        return state;
    }

    /**
     * Read-only view, so the chain can only grow through addStep.
     */
    public List<Step> getChain() {
        return Collections.unmodifiableList(this.chain);
    }

    /**
     * Null once every step of the chain has run.
     */
    public Step getCurrent() {
        return currentIndex < chain.size() ? this.chain.get(currentIndex) : null;
    }

    public Map<Object, Object> getContext() {
        return context;
    }

    public boolean isWizardRequired() {
        return wizardRequired;
    }
}
