/*
 * Keeps in-memory lookups from device IDs and correlation IDs to shared BatchExecutionState
 * objects, plus a two-step lookup from correlation ID to ID to SimpleBatchExecutionState. The
 * device and correlation maps are filled and emptied by separate calls that callers must pair. The
 * simple-state maps change together: adding writes both, and removing drops the ID and every
 * correlation entry pointing at it.
 */
package net.dravevan.business.core.cache;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches provided execution state objects, uses state per-device ID and per-correlation ID.
 */
public class ExecutionCache {

    private static final Logger log = LoggerFactory.getLogger(ExecutionCache.class);

    /**
     * Holds current execution internal state per-device ID
     */
    private final Map<Long, BatchExecutionState> deviceMapping = new ConcurrentHashMap<>();

    /**
     * Holds current execution internal state per-correlation ID
     */
    private final Map<String, BatchExecutionState> correlationMapping = new ConcurrentHashMap<>();

    /**
     * Maps an ID to its corresponding simple execution state
     */
    private final Map<Long, SimpleBatchExecutionState> idToSimpleStateMapping = new ConcurrentHashMap<>();

    /**
     * Maps correlation ID to the ID of its simple execution state
     */
    private final Map<String, Long> correlationToIdMapping = new ConcurrentHashMap<>();

    /**
     * Returns false without replacing anything when the device already has a cached state.
     */
    public boolean putDevice(Long deviceId, BatchExecutionState executionState) {
        log.trace("Caching device ID '{}' - '{}'", deviceId, executionState);
        // putIfAbsent returns null only when no mapping existed, so the check and the insert are
        // one atomic step.
        boolean cached = Objects.isNull(deviceMapping.putIfAbsent(deviceId, executionState));
        if (cached) {
            log.trace("Device ID with execution state has been cached");
            return true;
        }

        log.trace("Device ID with execution state is already cached");
        return false;
    }

    /**
     * Unlike putDevice, this overwrites any state already cached for the correlation ID.
     */
    public void putState(String correlationId, BatchExecutionState executionState) {
        log.trace("Caching correlation ID '{}' - '{}'", correlationId, executionState);
        correlationMapping.put(correlationId, executionState);
    }

    /**
     * Concurrent calls for one correlation ID share a single state. A new state is marked ongoing,
     * so its completeness check also waits for the batch size to be final.
     */
    public BatchExecutionState computeIfAbsent(String correlationId) {
        log.trace("Returning execution state for correlation ID '{}'", correlationId);
        return this.correlationMapping.computeIfAbsent(correlationId, key -> {
            log.trace("Execution state not present, caching and returning new one");
            BatchExecutionState state = new BatchExecutionState();
            state.setOngoing(true);
            return state;
        });
    }

    public BatchExecutionState getExecutionState(Long deviceId) {
        BatchExecutionState executionState = deviceMapping.get(deviceId);
        log.trace("Returning execution state for device ID '{}' - '{}'", deviceId, executionState);
        return executionState;
    }

    public BatchExecutionState getExecutionState(String correlationId) {
        BatchExecutionState executionState = correlationMapping.get(correlationId);
        log.trace("Returning execution state for correlation ID '{}' - '{}'", correlationId, executionState);
        return executionState;
    }

    public void removeDevice(Long deviceId) {
        log.trace("Removing execution state for device ID '{}'", deviceId);
        deviceMapping.remove(deviceId);
    }

    /**
     * Device entries that share this state stay cached until removeDevice is called for each of
     * them.
     */
    public void remove(String correlationId) {
        log.trace("Removing execution state for correlation ID '{}'", correlationId);
        correlationMapping.remove(correlationId);
    }

    /**
     * The correlation link is written only after the ID insert succeeds, so a rejected duplicate
     * leaves both maps unchanged.
     */
    public boolean putSimpleExecutionState(Long ID, String correlationId, SimpleBatchExecutionState state) {
        if (Objects.isNull(idToSimpleStateMapping.putIfAbsent(ID, state))) {
            correlationToIdMapping.put(correlationId, ID);

            return true;
        }

        return false;
    }

    /**
     * Returns null if the correlation ID is unknown or its ID no longer has a state.
     */
    public SimpleBatchExecutionState getSimpleExecutionState(String correlationId) {
        Long id = correlationToIdMapping.get(correlationId);

        if (Objects.nonNull(id)) {
            return idToSimpleStateMapping.get(id);
        }

        return null;
    }

    public SimpleBatchExecutionState getSimpleExecutionState(Long ID) {
        return idToSimpleStateMapping.get(ID);
    }

    /**
     * Returns the removed state, or null if ID was not cached, in which case the correlation map
     * is left alone.
     */
    public SimpleBatchExecutionState removeSimpleExecutionState(Long ID) {
        SimpleBatchExecutionState state;

        if (Objects.nonNull(state = idToSimpleStateMapping.remove(ID))) {
            // The reverse map has no index by ID, so every entry is scanned.
            correlationToIdMapping.entrySet().removeIf(entry -> entry.getValue().equals(ID));
        }

        return state;
    }

    @Override
    public String toString() {
        return "ExecutionCache(" +
                "deviceMapping=" + deviceMapping +
                ", correlationMapping=" + correlationMapping +
                ", idToSimpleStateMapping=" + idToSimpleStateMapping +
                ", correlationToIdMapping=" + correlationToIdMapping +
                ')';
    }
}
