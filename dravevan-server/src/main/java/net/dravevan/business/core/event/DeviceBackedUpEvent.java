/*
 * Device change event that carries, alongside the device handed to DeviceChangeEvent, a device
 * history job and a backup.
 */
package net.dravevan.business.core.event;

import lombok.NonNull;

import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.unsorted.event.DeviceChangeEvent;

public class DeviceBackedUpEvent extends DeviceChangeEvent {

    private final DeviceHistoryJob deviceHistoryJob;
    private final Backup backup;

    public DeviceBackedUpEvent(@NonNull final Device device, DeviceHistoryJob dhj, Backup backup) {
        super(device);
        deviceHistoryJob = dhj;
        this.backup = backup;
    }

    public DeviceHistoryJob getDeviceHistoryJob(){
        return deviceHistoryJob;
    }

    public Backup getBackup() {
        return backup;
    }
}
