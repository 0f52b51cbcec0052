package net.dravevan.business.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.dravevan.schema.Device;
import net.dravevan.schema.Group;

/**
 * Will search for the device by it's address, if the device does not exist it will be added to the
 * {@link DevicesSyncResult#getCreatedDevices()} list, otherwise no action will be done to the devices by this policy.
 */
public final class CreateNonExistingDevicePolicy implements DevicesSyncPolicy {
    @Override
    public void sync(final Group group, final Set<Device> persistedDevices, final Set<Device> syncingDevices, final DevicesSyncResult syncResult) {
        Map<String, Device> persistedMap = new HashMap<>(persistedDevices.size());
        // Only addresses are compared; other fields of a matching syncing device are ignored.
        persistedDevices.forEach(d -> persistedMap.put(d.getAddress(), d));

        for (Device syncing : syncingDevices) {
            Device persisted = persistedMap.get(syncing.getAddress());

            // Matched devices are left out of the result entirely, so the syncer neither saves nor
            // deletes existing devices under this policy.
            if (persisted == null) {
                // No such device in the Database so we add it to the result
                syncResult.getCreatedDevices().add(syncing);
            }
        }
    }
}
