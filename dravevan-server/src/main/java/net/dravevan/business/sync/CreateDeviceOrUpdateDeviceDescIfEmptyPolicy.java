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
 * <br><br>
 * When the device does exit for the given group, the {@link Device#getDescription()} will be only overwritten when the {@link Device#getDescription()}
 * value from the {@code persistedDevices} set is {@code null} or it's value is empty.
 */
public final class CreateDeviceOrUpdateDeviceDescIfEmptyPolicy implements DevicesSyncPolicy {
    @Override
    public void sync(final Group group, final Set<Device> persistedDevices, final Set<Device> syncingDevices, final DevicesSyncResult syncResult) {
        Map<String, Device> persistedMap = new HashMap<>(persistedDevices.size());
        // Devices are matched only by address. If two persisted devices share an address, the one
        // iterated last wins and the other is never matched.
        persistedDevices.forEach(d -> persistedMap.put(d.getAddress(), d));

        for (Device syncing : syncingDevices) {
            Device persisted = persistedMap.get(syncing.getAddress());

            if (persisted == null) {
                // No such device in the Database so we add it to the result
                syncResult.getCreatedDevices().add(syncing);
            } else {
                // Device is persisted in Database
                // we want to update the description when is empty

                if (persisted.getDescription() == null || persisted.getDescription().isEmpty()) {
                    // A null description on the syncing device leaves the persisted one null.
                    persisted.setDescription(syncing.getDescription());
                }

                // The persisted instance is reported as updated even when its description was
                // kept, so every matched device gets saved.
                syncResult.getUpdatedDevices().add(persisted);
            }
        }
    }
}
