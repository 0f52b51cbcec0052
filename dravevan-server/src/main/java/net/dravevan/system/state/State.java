package net.dravevan.system.state;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.dravevan.common.ui.view.View;
import net.dravevan.system.service.Service;
import net.dravevan.unsorted.event.DravevanEvent;

/**
 * Base for normal, error and confirmation states. StateManager ranks the active states by
 * precedence and takes view decisions and service descriptions from them.
 */
public abstract class State {

    /**
     * State manager instance
     */
    StateManager manager;

    /**
     * Create the state for the given manager.
     *
     * @param manager state manager to which this state belongs to
     */
    State(StateManager manager) {
        this.manager = manager;
        // Registering here means every constructed state receives every delegated event, whether
        // active or not. The manager holds the state before subclass constructors have run.
        this.manager.addState(this);
    }

    /**
     * @return a priority defining how high is this state in precedence.
     * The bigger the number the higher precedence the state has.
     */
    public abstract int getPrecedence();

    /**
     * @return a name of the view that should be used in this
     * state. This behavior is overridden by {@link #isViewAccessAllowed(boolean, View)} if the user tries to
     * access some other view that is more important at the moment.
     */
    public abstract String getViewName(boolean userLoggedIn, View currentView);

    /**
     * Return true if the access to the next view should be granted. Else return false.
     *
     * @param isLoggedIn flag telling if the user is logged in or not
     * @param nextView   the view that the user is trying to access
     * @return true if the user is allowed to access the requested page, false if anything else is required
     * from the user to authenticate. Return null if the user <i>cant</i> access next view in any way.
     */
    public abstract Boolean isViewAccessAllowed(boolean isLoggedIn, View nextView);

    /**
     * Return a set of service descriptions that are required for the state.
     *
     * @return service descriptions
     */
    public abstract Set<ServiceDescription> getDescriptions();

    /**
     * Defining the way service should be initialized and run.
     */
    public static class ServiceDescription {

        /**
         * Package-private so StateManager can read canRun and canStart directly.
         */
        boolean canRun;
        boolean canStart;
        int runOrder;
        Service service;
        /**
         * Keyed by operation name, so the run order among operations is not defined. On the next
         * applied change, StateManager removes every entry. It runs an entry only if canRun is
         * true, so each one runs at most once.
         */
        private final Map<String, Runnable> serviceTaskExecutors = new HashMap<>();

        /**
         * Adding a lambda function to execute.
         */
        public void addServiceServiceTaskExecutor(String operationName, Runnable operation) {
            // An operation added under an existing name replaces the earlier one.
            serviceTaskExecutors.put(operationName, operation);
        }

        @Override
        public String toString() {
            // Requires a non-null service.
            return "ServiceDescription{" +
                    "canRun=" + canRun +
                    ", serviceName='" + service.getName() + '\'' +
                    ", operations=" + Arrays.toString(serviceTaskExecutors.keySet().toArray()) +
                    ", hashcode=" + hashCode() +
                    '}';
        }

        ServiceDescription(boolean canRun, boolean canStart, int runOrder, Service service) {
            this.canRun = canRun;
            this.canStart = canStart;
            this.runOrder = runOrder;
            this.service = service;
        }

        public static ServiceDescriptionBuilder builder() {
            return new ServiceDescriptionBuilder();
        }

        /**
         * Equality is based on <code>Service</code> only.
         */
        @Override
        public boolean equals(Object o) {

            // Equality depends on the service only. This lets StateManager replace a
            // lower-precedence state's description of a service with a higher-precedence one.
            // canEqual keeps equality symmetric if a subclass narrows it.
            if (o == this) {
                return true;
            }

            if (!(o instanceof ServiceDescription)) {
                return false;
            }

            final ServiceDescription other = (ServiceDescription) o;
            if (!other.canEqual((Object) this)) {
                return false;
            }

            final Object this$service = this.getService();
            final Object other$service = other.getService();
            if (this$service == null ? other$service != null : !this$service.equals(other$service)) {
                return false;
            }

            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof ServiceDescription;
        }

        /**
         * Hash code is based on <code>Service</code> only.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $service = this.getService();
            // Example: a null service gives 1 * 59 + 43 = 102. Otherwise the result is 59 plus the
            // service's hash code.
            result = result * PRIME + ($service == null ? 43 : $service.hashCode());

            return result;
        }

        public void setCanRun(boolean canRun) {
            this.canRun = canRun;
        }

        public boolean isCanRun() {
            return this.canRun;
        }

        public void setCanStart(boolean canStart) {
            this.canStart = canStart;
        }

        public boolean isCanStart() {
            return this.canStart;
        }

        public int getRunOrder() {
            return this.runOrder;
        }

        public Service getService() {
            return this.service;
        }

        public Map<String, Runnable> getServiceTaskExecutors() {
            return this.serviceTaskExecutors;
        }

        /**
         * Unset fields default to false, false, 0 and null. build() does not reject a null
         * service, although StateManager needs one.
         */
        public static class ServiceDescriptionBuilder {
            private boolean canRun;
            private boolean canStart;
            private int runOrder;
            private Service service;

            ServiceDescriptionBuilder() {
            }

            public ServiceDescriptionBuilder canRun(boolean canRun) {
                this.canRun = canRun;
                return this;
            }

            public ServiceDescriptionBuilder canStart(boolean canStart) {
                this.canStart = canStart;
                return this;
            }

            public ServiceDescriptionBuilder runOrder(int runOrder) {
                this.runOrder = runOrder;
                return this;
            }

            public ServiceDescriptionBuilder service(Service service) {
                this.service = service;
                return this;
            }

            public ServiceDescription build() {
                return new ServiceDescription(canRun, canStart, runOrder, service);
            }

            @Override
            public String toString() {
                return "State.ServiceDescription.ServiceDescriptionBuilder(canRun=" + this.canRun + ", canStart=" + this.canStart + ", runOrder=" + this.runOrder + ", service=" + this.service + ")";
            }
        }
    }

    /**
     * Group services take precedence over system services of the same name. Returns null when
     * neither exists.
     */
    protected Service getService(String serviceName) {
        return manager.getServiceRegistry()
                .getService(serviceName);
    }

    /**
     * @return true if the state is active right now, else false
     */
    public boolean isActive() {
        // Normal states match by identity, error and confirmation states by set membership.
        return manager.isStateActive(this);
    }

    /**
     * Activating the state.
     *
     * @return true if the state was not active and was activated else false
     */
    abstract boolean activate();

    /**
     * Deactivating the state.
     *
     * @return true if the state was active and has been deactivated
     */
    abstract boolean deactivate();

    /**
     * @return a currently activated normal state, or null if none is active
     */
    protected NormalState getActiveNormalState() {
        return manager.getActiveNormalState();
    }

    protected Set<ErrorState> getActiveErrorStates() {
        // Returns the manager's own set, so changing it changes which states are active.
        return manager.getActiveErrorStates();
    }

    protected Set<ConfirmationState> getActiveConfirmStates() {
        return manager.getActiveConfirmStates();
    }

    /**
     * A lifecycle method that will be called upon entering this state. Default implementation
     * will not do anything.
     */
    protected void enter() {
    }

    /**
     * A lifecycle method that will be called immediately before leaving this state.
     * Default implementation will not do anything.
     */
    protected void leave() {
    }

    /**
     * @return the current {@link StateManager.Output} that has been generated
     * by the state manager - all the active states and their associated states.
     */
    protected StateManager.Output getCurrentOutput() {
        return manager.getOutput();
    }

    /**
     * Notify the {@link StateManager} responsible for this state that a changes
     * took place and they need to be processed.
     */
    protected void notifyChange() {
        // Only sets a flag. The events task applies the change, but only in a run that had queued
        // events to process. With an empty queue the change stays pending.
        manager.notifyChange();
    }

    /**
     * Handle events delegated to the state by the {@link StateManager}
     */
    protected abstract void handleEvent(DravevanEvent event);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{precedence=" + getPrecedence() + '}';
    }

}
