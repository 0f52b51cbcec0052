/*
 * Read-only snapshot of one network scan, identified by scanId, with an integer status code, a
 * float progress value and the scannedDeviceCreated flag. Instances come from the Lombok builder
 * because the constructor is package-private, and there are no setters.
 */
package net.dravevan.dto;

import lombok.Builder;

public class NetworkScanState {
    private long scanId;
    private int status;
    private float progress;
    private boolean scannedDeviceCreated;

    @Builder
    NetworkScanState(long scanId, int status, float progress, boolean scannedDeviceCreated) {
        this.scanId = scanId;
        this.status = status;
        this.progress = progress;
        this.scannedDeviceCreated = scannedDeviceCreated;
    }

    public long getScanId() {
        return this.scanId;
    }

    public int getStatus() {
        return this.status;
    }

    public float getProgress() {
        return this.progress;
    }

    public boolean isScannedDeviceCreated() {
        return this.scannedDeviceCreated;
    }

    /**
     * Prints every field through its getter, in declaration order.
     */
    public String toString() {
        return "NetworkScanState(scanId=" + this.getScanId() + ", status=" + this.getStatus() + ", progress=" + this.getProgress() + ", scannedDeviceCreated=" + this.isScannedDeviceCreated() + ")";
    }
}
