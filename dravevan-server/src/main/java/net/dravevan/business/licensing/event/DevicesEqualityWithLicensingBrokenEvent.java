/*
 * Event carrying two device counts, the local count and the count from the licensing server, so
 * listeners can compare them.
 */
package net.dravevan.business.licensing.event;

import net.dravevan.unsorted.event.DravevanEvent;

public class DevicesEqualityWithLicensingBrokenEvent extends DravevanEvent {

    private final int localCount;
    /**
     * Boxed Long, so unlike localCount it can be null, and readers must check for that before
     * unboxing.
     */
    private final Long licensingServerCount;

    public DevicesEqualityWithLicensingBrokenEvent(int localCount, Long licensingServerCount) {
        this.localCount = localCount;
        this.licensingServerCount = licensingServerCount;
    }

    public int getLocalCount() {
        return localCount;
    }

    public Long getLicensingServerCount() {
        return licensingServerCount;
    }
}
