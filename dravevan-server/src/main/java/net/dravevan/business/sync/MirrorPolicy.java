package net.dravevan.business.sync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.schema.Device;
import net.dravevan.schema.Group;

/**
 * Will mirror the devices of the {@code syncingDevices} so after the save, the {@code persistedDevices} will be the same
 * as the {@code syncingDevices}. The result of the Device mirror will be saved into {@link DevicesSyncResult#getCreatedDevices()}
 * and {@link DevicesSyncResult#getRemovedDevices()}; devices present in both sets go to
 * {@link DevicesSyncResult#getDuplicatedDevices()}.
 */
public final class MirrorPolicy implements DevicesSyncPolicy {

    @Override
    public void sync(final Group group, final Set<Device> persistedDevices, final Set<Device> syncingDevices, final DevicesSyncResult syncResult) {
        Set<Device> toDelete = new HashSet<>();

        Map<String, Device> persistedMap = new HashMap<>(persistedDevices.size());
        Map<String, Device> syncingMap = new HashMap<>(syncingDevices.size());
        persistedDevices.forEach(device -> persistedMap.put(device.getAddress(), device));
        // Syncing devices with the same address collapse to the last one seen.
        syncingDevices.forEach(device -> syncingMap.put(device.getAddress(), device));

        // check if devices should be deleted
        for (Device persisted : persistedMap.values()) {
            if (!syncingMap.containsKey(persisted.getAddress())) {
                toDelete.add(persisted);
            } else {
                // Removing matched addresses leaves only new addresses in syncingMap, and those
                // become the created devices.
                syncingMap.remove(persisted.getAddress());
                // The persisted instance is recorded; this policy never updates its fields.
                syncResult.getDuplicatedDevices().add(persisted);
            }
        }

        syncResult.getCreatedDevices().addAll(syncingMap.values());
        syncResult.getRemovedDevices().addAll(toDelete);
    }
}
