/*
 * Hands out one shared tracker per class. It creates the tracker lazily with the no-argument
 * constructor and caches it, so every caller asking for the same class gets the same instance.
 */
package net.dravevan.core.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JobTrackerFactory {

    private final Object lock = new Object[0];

    private final Map<Class<?>, Object> jobTrackerMapping = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getJobTracker(final Class<T> type) {
        // Lookup, creation and put all happen under the lock, so two first calls cannot create two
        // instances.
        synchronized (lock) {
            Object jobTracker = jobTrackerMapping.get(type);
            if (Objects.isNull(jobTracker)) {
                try {
                    jobTracker = type.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    log.error("Failed to create new {} job tracker instance ", type);
                    // Nothing is cached on failure, so a later call tries to create the instance
                    // again.
                    throw new RuntimeException(e);
                }
                jobTrackerMapping.put(type, jobTracker);
            }
            return (T) jobTracker;
        }
    }

}
