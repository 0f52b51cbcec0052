package net.dravevan.business.sync;

import java.util.Set;

import net.dravevan.schema.Device;
import net.dravevan.schema.Group;

/**
 * DevicesSyncPolicy defines how devices should be synced in the repository. It acts as a handle that allows changing
 * of the synchronization behaviour.
 */
public interface DevicesSyncPolicy {
    /**
     * Synchronize the contents of {@code persistedDevices} with the set of {@code syncingDevices} and write the changed sets
     * into the {@code syncResult}.
     *
     * @param group         the group that is being synchronized
     * @param persistedDevices the devices that are already persisted
     * @param syncingDevices      set of new devices that should be saved into the Database
     * @param syncResult result of the sync, here it's contents should be changed
     */
    void sync(final Group group, final Set<Device> persistedDevices, final Set<Device> syncingDevices, final DevicesSyncResult syncResult);
}
