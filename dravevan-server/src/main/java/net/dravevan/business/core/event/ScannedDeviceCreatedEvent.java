/*
 * Event pairing a scan id with a scanned device, both stored as given without null checks; the
 * getters and toString expose them unchanged.
 */
package net.dravevan.business.core.event;

import net.dravevan.schema.ScannedDevice;
import net.dravevan.unsorted.event.DravevanEvent;

public class ScannedDeviceCreatedEvent extends DravevanEvent {
    private final Long scanId;
    private final ScannedDevice scannedDevice;

    /**
     * String concatenation prints a null field as "null", so this works even when the constructor
     * received nulls.
     */
    @Override
    public String toString() {
        return "ScannedDeviceCreatedEvent{" +
                "scanId=" + scanId +
                ", scannedDevice=" + scannedDevice +
                '}';
    }

    public Long getScanId() {
        return scanId;
    }

    public ScannedDevice getScannedDevice() {
        return scannedDevice;
    }

    public ScannedDeviceCreatedEvent(Long scanId, ScannedDevice scannedDevice) {
        this.scanId = scanId;
        this.scannedDevice = scannedDevice;
    }
}
