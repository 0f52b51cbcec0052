/*
 * State-change event describing whether the licensing server can be reached. Each constructor sets
 * exactly one flag, and the flag it does not set stays false.
 */
package net.dravevan.business.licensing.event;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.unsorted.event.DravevanEvent;

public class LicensingReachabilityEvent extends DravevanEvent implements StateChangeEvent {

    private boolean online;
    private boolean sslFailed;

    /**
     * Used for plain reachability results, with sslFailed left false.
     */
    public LicensingReachabilityEvent(boolean online) {
        this.online = online;
    }

    /**
     * Marks an SSL failure. online stays false, so listeners see the server as offline with
     * sslFailed set.
     */
    public LicensingReachabilityEvent() {
        this.sslFailed = true;
    }

    @Override
    public String toString() {
        return "LicensingReachabilityEvent{" +
                "online=" + online +
                ", sslFailed=" + sslFailed +
                '}';
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isSslFailed() {
        return sslFailed;
    }
}
