/*
 * Provides a base lifecycle for services. init runs the subclass doInit and then notifies
 * listeners. start runs doStart and, if it returns true, records the time, marks the service
 * running, notifies listeners and publishes a ServiceStateChangedEvent through the Spring context.
 * stop does the reverse. The running flag is the only guard between the steps.
 */
package net.dravevan.system.service;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public abstract class AbstractService implements Service {

    private static final Logger log = LoggerFactory.getLogger(AbstractService.class);

    private final ApplicationContext appContext;
    /**
     * Listeners are held in a HashSet, so an equal listener added twice is notified once and the
     * notification order is not fixed.
     */
    private Set<ServiceStateChangedListener> stateChangeListeners = new HashSet<>();

    private boolean running = false;

    /**
     * Both timestamps stay -1 until the first start or stop and otherwise hold
     * System.currentTimeMillis of the latest one.
     */
    private long startedAt = -1;
    private long stoppedAt = -1;

    @Override
    public void init() throws ServiceInitException {

        // Init is refused with ALREADY_RUNNING while the service runs; listeners hear
        // onInitialized only after doInit returns without throwing.
        if (!isRunning()) {
            try {
                doInit();

                for (ServiceStateChangedListener listener : stateChangeListeners) {
                    listener.onInitialized();
                }
            } catch (ServiceInitException ex) {
                log.error("Failed to start {} service. Reason = {}", getName(),
                        ex.getMessage());
                // The failure is logged and then rethrown, so the caller still decides what to do
                // with it.
                throw ex;
            }
        } else {
            throw new ServiceInitException("Cannot init service while its running!", ErrorCode.ALREADY_RUNNING);
        }
    }

    protected abstract void doInit() throws ServiceInitException;

    @Override
    public void start() {

        if (!isRunning()) {
            try {
                // A false result from doStart leaves the service stopped, with no timestamp, no
                // listener call and no event; any exception is logged and swallowed, so callers
                // can only tell the outcome through isRunning.
                if (doStart()) {
                    startedAt = System.currentTimeMillis();
                    running = true;

                    for (ServiceStateChangedListener listener : stateChangeListeners) {
                        listener.onStarted();
                    }
                    appContext.publishEvent(new ServiceStateChangedEvent(this));
                }
            } catch (Exception ex) {
                log.error("Failed to start {} service. Reason = {}", getName(), ex.getMessage());
            }
        }
    }

    /**
     * @return time in millis when the service was last started, or -1 if it has never been started
     */
    @Override
    public long getStartedAt() {
        return startedAt;
    }

    protected abstract boolean doStart();

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {

        if (isRunning()) {

            // stoppedAt is taken before doStop runs and running is cleared only after it returns,
            // so isRunning still reports true while doStop executes.
            stoppedAt = System.currentTimeMillis();

            doStop();

            running = false;

            for (ServiceStateChangedListener listener : stateChangeListeners) {
                listener.onStopped();
            }

            appContext.publishEvent(new ServiceStateChangedEvent(this));
        }
    }

    protected abstract void doStop();

    @Override
    public long getStoppedAt() {
        return stoppedAt;
    }

    @Override
    public void addStateChangedListener(ServiceStateChangedListener listener) {
        stateChangeListeners.add(listener);
    }

    @Override
    public String toString() {
        return "[Service= " + getName() + ", running= " + isRunning()
                + ", startedAt= " + getStartedAt() + ", stoppedAt=" + getStoppedAt() + ']';
    }

    /**
     * Create the service passing the Spring Application Context.
     *
     * @param appContext the Spring Application Context
     */
    public AbstractService(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public ApplicationContext getAppContext() {
        return appContext;
    }

}
