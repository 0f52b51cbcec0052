/*
 * Counts outstanding work per job ID. startTrack stores a count, each countDownTracking call
 * lowers it by one, and the entry is removed when the count reaches zero or when stopTracking is
 * called.
 */
package net.dravevan.core.api;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class CountDownJobIdTracker {

    private final Object lock = new Object[0];

    // ID - amount of CIs to process
    private final Map<Object, Integer> mapping = new ConcurrentHashMap<>();

    boolean startTrack(Object ID, Integer size) {
        // Returns true only when the ID had no entry. An existing count is left unchanged.
        return mapping.putIfAbsent(ID, size) == null;
    }

    public void countDownTracking(Object ID) {
        synchronized (lock) {
            Integer amount = mapping.get(ID);
            if (Objects.nonNull(amount)) {
                // For example, a job started with 3 goes 3 to 2 to 1, and the third call takes 1
                // to 0 and removes the entry.
                if (--amount == 0) {
                    stopTracking(ID);
                } else {
                    mapping.put(ID, amount);
                }
            }
        }
    }

    void stopTracking(Object ID) {
        synchronized (lock) {
            mapping.remove(ID);
        }
    }

    public boolean isTracking(Object ID) {
        synchronized (lock) {
            Integer amount = mapping.get(ID);
            return Objects.nonNull(amount) && amount > 0;
        }
    }

}
