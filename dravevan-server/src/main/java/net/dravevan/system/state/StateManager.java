package net.dravevan.system.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;

import net.dravevan.common.ui.view.View;
import net.dravevan.system.service.Service;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.ui.AbstractView;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Dravevan state manager responsible for calculating system output and two-way communication with states
 * by delegating to them certain system events.
 */
public class StateManager {

    private static final Logger log = LoggerFactory.getLogger(StateManager.class);

    /**
     * Guards output and the change application against concurrent view queries. The activate and
     * deactivate methods do not take it.
     */
    private final Object lock = new Object[0];

    /* Dependencies */
    private final ApplicationContext appContext;
    private final ServiceRegistry serviceRegistry;
    private final ThreadPoolTaskScheduler taskScheduler;

    /* Outputs */
    private final Output output = new Output();

    /* States */
    private Set<State> allStates = new HashSet<>();
    private NormalState activeNormalState = null;
    private Set<ErrorState> activeErrorStates = new HashSet<>(3);
    private Set<ConfirmationState> activeConfirmationStates = new HashSet<>(1);

    /* Flags & runs */
    private volatile boolean changesPending = false;
    /**
     * Keeps event-handling runs from overlapping.
     */
    private final AtomicBoolean taskRunning = new AtomicBoolean(false);

    /**
     * Filled from Spring event threads and drained by the scheduled task.
     */
    private Queue<DravevanEvent> eventsQueue = new ConcurrentLinkedQueue<>();

    public StateManager(ApplicationContext appContext,
                        ServiceRegistry serviceRegistry,
                        ThreadPoolTaskScheduler taskScheduler) {
        this.appContext = appContext;
        this.serviceRegistry = serviceRegistry;
        this.taskScheduler = taskScheduler;
    }

    /**
     * Events are processed in batches, so a state change takes effect up to about one second after
     * its event was published.
     */
    @PostConstruct
    public void init() {
        /* Create repeated task for processing the queued events. Those
           events might have been queued when the schedule task for changes
           processing was started or even before it finished. Otherwise, task
           is being run every 1s interval. */
        taskScheduler.scheduleAtFixedRate(new EventsTaskHandler(), 1000);
    }

    /**
     * Highest precedence so the event is queued before other listeners of the same event run. The
     * cast requires every StateChangeEvent to be a DravevanEvent. Otherwise a ClassCastException
     * goes back to the publisher.
     */
    @EventListener
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public void handleEvent(StateChangeEvent e) {
        log.trace("Event queued = {}", e);
        DravevanEvent event = (DravevanEvent) e;
        eventsQueue.add(event);
    }

    /**
     * Indicate that a change has took place within the {@link StateManager} and it need to be processed.
     */
    void notifyChange() {
        this.changesPending = true;
    }

    /**
     * Return registry for services that are being used by {@link State} system
     * to handle active output.
     */
    ServiceRegistry getServiceRegistry() {
        return serviceRegistry;
    }

    /**
     * Add a state to the manager.
     *
     * @param state state to be added
     */
    void addState(State state) {
        // State does not override equals, so every instance is kept, even two of the same class.
        this.allStates.add(state);
    }

    /**
     * Activate the given state.
     *
     * @param state a {@link ConfirmationState}
     * @return true if the state was not active and was activated else false
     */
    boolean activateState(ConfirmationState state) {

        if (!activeConfirmationStates.contains(state)) {
            activeConfirmationStates.add(state);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deactivate the given state.
     *
     * @param state a {@link ConfirmationState}
     * @return true if the state was active and has been deactivated
     */
    boolean deactivateState(ConfirmationState state) {

        if (activeConfirmationStates.contains(state)) {
            activeConfirmationStates.remove(state);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Activate the given state, marking it as the active normal state.
     *
     * @param state a {@link NormalState}
     * @return true if the state was not active and was activated else false
     */
    boolean activateState(NormalState state) {

        // Identity compare, so re-activating the current normal state reports no change.
        if (activeNormalState != state) {
            activeNormalState = state;
            return true;
        }
        return false;
    }

    /**
     * Activate the given state.
     *
     * @param state a {@link ErrorState error state}
     * @return true if the state was not active and was activated else false
     */
    boolean activateState(ErrorState state) {

        if (activeErrorStates.contains(state)) {
            return false;
        } else {
            activeErrorStates.add(state);
            return true;
        }
    }

    /**
     * Deactivate the given state.
     *
     * @param state a {@link ErrorState error state}
     * @return true if the state was active and has been deactivated
     */
    boolean deactivateState(ErrorState state) {

        if (activeErrorStates.contains(state)) {
            activeErrorStates.remove(state);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return a view name that is allowed at the moment.
     */
    public String getViewName(boolean userLoggedIn, View currentView) {
        synchronized (lock) {

            // Requires a completed applyChanges. Before that, highestPrecedenceState is null.
            final String viewName = output.highestPrecedenceState.getViewName(userLoggedIn, currentView);

            log.trace("Requested view name. User logged in = {}." +
                            " Current view = {}." +
                            " Returned view name = {}." +
                            " Highest precedence state = {}",
                    userLoggedIn,
                    currentView == null ? "null" : currentView.getViewName(),
                    viewName,
                    output.highestPrecedenceState.getClass().getName());
            return viewName;
        }
    }

    /**
     * Return false if the view is not allowed at the moment.
     */
    public boolean isViewAccessAllowed(boolean isLoggedIn, AbstractView view) {
        synchronized (lock) {

            boolean allowed = output
                    .highestPrecedenceState
                    .isViewAccessAllowed(isLoggedIn, view);

            log.trace("Checking view access. User logged in = {}." +
                            " Next view = {}." +
                            " Allowed = {}." +
                            " Highest precedence state = {}",
                    isLoggedIn,
                    view == null ? "null" : view.getViewName(),
                    allowed,
                    output.highestPrecedenceState.getClass().getName());

            return allowed;
        }
    }

    /**
     * Check if exact instance of provided state is actually active.
     */
    boolean isStateActive(State state) {

        // The normal state counts only by identity. Error and confirmation states count by set
        // membership.
        if (state instanceof NormalState && state == activeNormalState) {
            return true;
        } else if (state instanceof ErrorState && activeErrorStates.contains(state)) {
            return true;
        } else if (state instanceof ConfirmationState && activeConfirmationStates.contains(state)) {
            return true;
        }

        return false;
    }

    /**
     * Return the state that has highest precedence, or null if there is no highest precedence state.
     */
    public State getHighestPrecedenceState() {
        return output.highestPrecedenceState;
    }

    /**
     * @return the active normal state, {@link NormalState} or null if none of the normal states is active.
     */
    NormalState getActiveNormalState() {
        return activeNormalState;
    }

    /**
     * @return a set of active error states
     */
    Set<ErrorState> getActiveErrorStates() {
        return activeErrorStates;
    }


    /**
     * @return a set of active confirm states
     */
    Set<ConfirmationState> getActiveConfirmStates() {
        return activeConfirmationStates;
    }

    /**
     * Apply the changes after the event delegation to states.
     */
    private void applyChanges() {

        // Everything below runs while holding the lock, so view queries wait for it. That includes
        // state callbacks, service start and stop, queued operations and event listeners.
        synchronized (lock) {

            // log
            log.trace("Started applying state changes...");
            long startTime = System.currentTimeMillis();

            // collect all active states
            List<State> sortedStates = new ArrayList<>();
            // The list is sorted by ascending precedence after the states are added. States of
            // equal precedence keep the order they were added in: the normal state before error
            // states, and error states before confirmation states. A null active normal state
            // causes a NullPointerException.
            sortedStates.add(activeNormalState);
            sortedStates.addAll(activeErrorStates);
            sortedStates.addAll(activeConfirmationStates);
            sortedStates.sort((o1, o2) -> {
                int value1 = o1.getPrecedence();
                int value2 = o2.getPrecedence();
                return Integer.compare(value1, value2);
            });
            output.activeStates = sortedStates;

            // determine highest precedence state & detect whether there has been a change
            State newHighestPrecedenceState = sortedStates.stream()
                    .max((o1, o2) -> {
                        int value1 = o1.getPrecedence();
                        int value2 = o2.getPrecedence();
                        return Integer.compare(value1, value2);
                    }).orElseThrow(IllegalStateException::new);
            // Identity compare. max cannot be empty here, because the set always holds the normal
            // state.
            boolean isNewHighestPrecedenceState = (newHighestPrecedenceState != output.highestPrecedenceState);

            // leave() runs only when the highest state actually changes. On the first run there is
            // nothing to leave.
            if (isNewHighestPrecedenceState && output.highestPrecedenceState != null) {
                // there has been a change, and its needed to leave from current states.
                output.highestPrecedenceState.leave();
                output.highestPrecedenceState = newHighestPrecedenceState;

            } else {
                output.highestPrecedenceState = newHighestPrecedenceState;
            }

            // determine service descriptions
            Set<State.ServiceDescription> prioritizedServicesDescriptions = new HashSet<>();

            // States are visited from lowest to highest precedence. HashSet.add keeps an existing
            // equal element, so removing first lets the later, higher-precedence description win.
            // Example: states at precedence 10 and 20 both describe service X, and the one from 20
            // is kept.
            sortedStates.forEach((state) -> {
                state.getDescriptions()
                        .forEach((serviceDescription) -> {
                            // for every description, remove if already present and add to output.
                            // equality is defined by the service.
                            prioritizedServicesDescriptions.remove(serviceDescription);
                            prioritizedServicesDescriptions.add(serviceDescription);
                        });
            });

            List<State.ServiceDescription> sortedServicesDescriptions = new ArrayList<>(prioritizedServicesDescriptions);
            // Descending run order, so runOrder 5 is handled before runOrder 1. Ties keep the
            // HashSet iteration order, which is not defined.
            sortedServicesDescriptions.sort((o1, o2) -> {
                int value1 = o1.getRunOrder();
                int value2 = o2.getRunOrder();
                return Integer.compare(value2, value1);
            });
            output.servicesDescriptions = sortedServicesDescriptions;

            log.trace("Current state = {}", output);

            // determine which service should be running and starting and under what conditions
            output.servicesDescriptions.forEach((serviceDescription) -> {
                Service service = serviceDescription.getService();
                // Checked only when assertions are enabled. Otherwise a null service fails with
                // NullPointerException on isRunning.
                assert Objects.nonNull(service);

                // canRun false stops a running service. canRun true with canStart false leaves the
                // service as it is, running or not.
                if (serviceDescription.canRun) {

                    try {
                        if (!service.isRunning()) {
                            if (serviceDescription.canStart) {
                                // init runs before every start. An init failure skips start for
                                // this service only, and the loop continues.
                                service.init();
                                service.start();

                                log.trace("{} service started", service.getName());
                            }
                        } else {
                            log.trace("{} service already running", service.getName());
                        }
                    } catch (ServiceInitException e) {
                        log.error("Failed to restart {} service. Reason = {}",
                                service.getName(), e.getMessage());
                    }
                } else {
                    // stop the service if its running
                    if (service.isRunning()) {
                        service.stop();
                        log.trace("{} service stopped", service.getName());
                    }
                }
            });

            // executing service operations
            output.servicesDescriptions.forEach((sd) -> {
                // Runs after all services have been started or stopped. Each operation gets one
                // chance: it runs only if canRun is true, but is removed either way. An operation
                // that throws aborts the rest of this method and leaves changesPending set.
                Iterator<String> keysIterator = sd.getServiceTaskExecutors().keySet().iterator();

                while (keysIterator.hasNext()) {

                    String key = keysIterator.next();

                    if (sd.canRun) {
                        sd.getServiceTaskExecutors().get(key).run();
                    }

                    log.trace("{} service '{}' operation executed", sd.getService().getName(), key);
                    keysIterator.remove();
                }
            });

            // handling done - clear flags
            changesPending = false;

            // initiating messaging about the updated state
            DravevanStateChangedEvent event = new DravevanStateChangedEvent();
            log.trace("Finished applying state changes. Execution time = {}ms",
                    System.currentTimeMillis() - startTime);
            // Published under the lock and before enter(), so listeners called synchronously see
            // the new output.
            appContext.publishEvent(event);

            // Called after every applied change, not only when the highest state changed.
            // Implementations must tolerate repeated calls.
            output.highestPrecedenceState.enter();
        }
    }

    /**
     * @return most recently calculated {@link Output}
     */
    Output getOutput() {
        return output;
    }

    /**
     * A single instance whose fields applyChanges replaces. The view methods read it under the
     * lock, and getOutput hands out this same object.
     */
    public class Output {

        State highestPrecedenceState;
        Collection<State.ServiceDescription> servicesDescriptions;
        Collection<State> activeStates;

        @Override
        public String toString() {
            // Valid only after the first applyChanges. Before that, the collections are null.
            return "Output{" +
                    "highestPrecedenceState=" + highestPrecedenceState +
                    ", activeStates=" + Arrays.toString(activeStates.toArray()) +
                    ", servicesDescriptions=" + Arrays.toString(servicesDescriptions.toArray()) +
                    '}';
        }

        public State getHighestPrecedenceState() {
            return highestPrecedenceState;
        }

        public Collection<State.ServiceDescription> getServicesDescriptions() {
            return servicesDescriptions;
        }

        public Collection<State> getActiveStates() {
            return activeStates;
        }

    }

    /**
     * Scheduled task that drains the event queue and applies the change if any state flagged one.
     */
    private class EventsTaskHandler implements Runnable {

        @Override
        public void run() {

            // we only want one task at the time, executed from queue
            if (taskRunning.compareAndSet(false, true)) {
                try {

                // Changes are applied only in a run that had events. A pending change with an
                // empty queue waits for the next event.
                if (eventsQueue.size() > 0) {

                    log.trace("Event handling task started. Events queue size = {}", eventsQueue.size());

                    // handling every event from task once
                    while (eventsQueue.peek() != null) {

                        // Events queued while this loop runs are handled in the same run. Each
                        // event goes to every registered state, in HashSet order.
                        DravevanEvent event = eventsQueue.poll();
                        allStates.forEach((state) -> {
                            state.handleEvent(event);
                        });
                        log.trace("Delegated dravevan state change event to all states. Changes pending = {}. Event = {}",
                                changesPending, event);
                    }

                    // handling has finished, determine whether there are some pending changes
                    if (changesPending) {

                        // if yes, process the changes
                        try {
                            // Failures are logged as errors and swallowed. changesPending
                            // stays true, so the next run that has events retries.
                            applyChanges();
                        } catch (Exception ex) {
                            log.error("Failed to apply changed. Reason = {}", ex.getMessage(), ex);
                        }
                    }
                } else {
                    log.trace("There are no queued events. Task is not required to run");
                }
                } finally {
                // reset running flag to allow new tasks to run
                taskRunning.set(false);
                }
            } else {
                log.trace("Cannot start queued events handling task. Task is already running");
            }
        }
    }

}
