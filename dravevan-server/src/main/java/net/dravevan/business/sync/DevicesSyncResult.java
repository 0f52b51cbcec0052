/*
 * Holds the outcome of one sync as four mutable device sets. A DevicesSyncPolicy fills them
 * through the getters, then DevicesSyncer deletes the removed set and saves the created and
 * updated sets; the duplicated set is only returned.
 */
package net.dravevan.business.sync;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.schema.Device;

/**
 * Index of the sync results, based on the known consequences of a sync.
 */
public class DevicesSyncResult {
    /**
     * Every set starts empty, so a policy can add to it at once without a null check.
     */
    private Set<Device> createdDevices = new HashSet<>();
    private Set<Device> removedDevices = new HashSet<>();
    private Set<Device> updatedDevices = new HashSet<>();
    private Set<Device> duplicatedDevices = new HashSet<>();

    /**
     * Returns the field itself, not a copy, so a policy's additions are what DevicesSyncer later
     * reads.
     */
    public Set<Device> getCreatedDevices() {
        return createdDevices;
    }

    public Set<Device> getRemovedDevices() {
        return removedDevices;
    }

    public Set<Device> getUpdatedDevices() {
        return updatedDevices;
    }

    public Set<Device> getDuplicatedDevices() {
        return duplicatedDevices;
    }

    public void setCreatedDevices(Set<Device> createdDevices) {
        this.createdDevices = createdDevices;
    }

    public void setRemovedDevices(Set<Device> removedDevices) {
        this.removedDevices = removedDevices;
    }

    public void setUpdatedDevices(Set<Device> updatedDevices) {
        this.updatedDevices = updatedDevices;
    }

    public void setDuplicatedDevices(Set<Device> duplicatedDevices) {
        this.duplicatedDevices = duplicatedDevices;
    }
}
