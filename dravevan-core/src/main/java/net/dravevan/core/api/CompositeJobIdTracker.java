/*
 * Tracks which two-part job ids are currently active, using a thread-safe map whose values are a
 * fixed marker object.
 */
package net.dravevan.core.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompositeJobIdTracker {

    private static final Object VALUE = new Object();
    private final Map<Object, Object> mapping = new ConcurrentHashMap<>();

    boolean startTrack(final Object firstIdPart, final Object secondIdPart) {
        // putIfAbsent is atomic, so only the first caller for a key gets true.
        return mapping.putIfAbsent(getKey(firstIdPart, secondIdPart), VALUE) == null;
    }

    public void stopTrack(final Object firstIdPart, final Object secondIdPart) {
        mapping.remove(getKey(firstIdPart, secondIdPart));
    }

    public boolean isNotTracking(final Object firstIdPart, final Object secondIdPart) {
        return mapping.get(getKey(firstIdPart, secondIdPart)) == null;
    }

    private static String getKey(final Object firstIdPart, final Object secondIdPart) {
        // Parts are joined with "-", so ("a-b","c") and ("a","b-c") both give the key "a-b-c" and
        // count as one job.
        return firstIdPart + "-" + secondIdPart;
    }
}
