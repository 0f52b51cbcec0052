/*
 * Marker state-change event with no data. Its only behavior is a fixed toString label.
 */
package net.dravevan.business.licensing.event;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.unsorted.event.DravevanEvent;

public class LicensingOfflineTooLongEvent extends DravevanEvent implements StateChangeEvent {

    @Override
    public String toString() {
        return "LicensingOfflineTimeTolerancePassedEvent{}";
    }

}
