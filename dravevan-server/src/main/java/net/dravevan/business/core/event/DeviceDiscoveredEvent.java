/*
 * Device change event pairing the device with a device history job; Lombok's @NonNull rejects a
 * null device with NullPointerException, while dhj may be null.
 */
package net.dravevan.business.core.event;

import lombok.NonNull;

import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.unsorted.event.DeviceChangeEvent;

public class DeviceDiscoveredEvent extends DeviceChangeEvent {

    private final DeviceHistoryJob dhj;

    public DeviceDiscoveredEvent(@NonNull final Device device, DeviceHistoryJob dhj) {
        super(device);
        this.dhj = dhj;
    }

    public DeviceHistoryJob getDhj() {
        return dhj;
    }
}
