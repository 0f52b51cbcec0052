package net.dravevan.unsorted.event;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.schema.Device;

/**
 * A device changed (discovered, backed up, updated). Events are equal when they are about the
 * same device, whatever their subclass, so a newer event can replace a queued one.
 */
public class DeviceChangeEvent extends DravevanEvent {

    private final Device device;

    public DeviceChangeEvent(@NonNull Device device) {
        this.device = device;
        this.setIgnoreUserInfo(true);
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceChangeEvent)) {
            return false;
        }
        return Objects.equals(device, ((DeviceChangeEvent) o).device);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(device);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{device=" + device + '}';
    }
}
