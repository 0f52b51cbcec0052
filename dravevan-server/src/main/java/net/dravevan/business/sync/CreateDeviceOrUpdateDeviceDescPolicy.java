package net.dravevan.business.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.dravevan.schema.Device;
import net.dravevan.schema.Group;

/**
 * Will search for the device by it's address, if the device exist for a given group, the devices inside the {@code syncingDevices} set
 * will be added to the {@link DevicesSyncResult#getUpdatedDevices()} list. If the device does not exist it will be added to the
 * {@link DevicesSyncResult#getCreatedDevices()} list.
 */
public final class CreateDeviceOrUpdateDeviceDescPolicy implements DevicesSyncPolicy {
    @Override
    public void sync(final Group group, final Set<Device> persistedDevices, final Set<Device> syncingDevices, final DevicesSyncResult syncResult) {
        Map<String, Device> persistedMap = new HashMap<>(persistedDevices.size());
        // Matching is by address only; a later persisted device with the same address replaces an
        // earlier one in the map.
        persistedDevices.forEach(d -> persistedMap.put(d.getAddress(), d));

        for (Device syncing : syncingDevices) {
            Device persisted = persistedMap.get(syncing.getAddress());

            if (persisted == null) {
                // No such device in the Database. We add it to the result
                syncResult.getCreatedDevices().add(syncing);
            } else {
                // Device is persisted in Database
                persisted.setDescription(syncing.getDescription());

                // The description is overwritten unconditionally, even with null or empty, and the
                // persisted instance, not the syncing one, is what gets saved.
                syncResult.getUpdatedDevices().add(persisted);
            }
        }
    }
}
