package net.dravevan.system.service;

/**
 * A background part of the server that states start and stop by name.
 */
public interface Service {

    String getName();

    void init() throws ServiceInitException;

    void start();

    void stop();

    boolean isRunning();

    long getStartedAt();

    long getStoppedAt();

    void addStateChangedListener(ServiceStateChangedListener listener);
}
