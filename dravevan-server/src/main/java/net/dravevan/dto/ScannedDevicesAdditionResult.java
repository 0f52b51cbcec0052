/*
 * Counts from adding scanned devices: rejected by the license server, created and duplicated, plus
 * the ScannedDevice records that were added. All fields are boxed and final and are set once
 * through the Lombok builder, so any count the builder leaves unset is null rather than zero.
 */
package net.dravevan.dto;

import java.util.Collection;

import lombok.Builder;
import net.dravevan.schema.ScannedDevice;

public class ScannedDevicesAdditionResult {
    /**
     * Typed as Long, unlike the Integer counts that follow.
     */
    private final Long rejectedByLicenseServerCount;
    private final Integer createdCount;
    private final Integer duplicatedCount;
    private final Collection<ScannedDevice> addedScannedDevices;

    @Builder
    ScannedDevicesAdditionResult(Long rejectedByLicenseServerCount, Integer createdCount, Integer duplicatedCount, Collection<ScannedDevice> addedScannedDevices) {
        this.rejectedByLicenseServerCount = rejectedByLicenseServerCount;
        this.createdCount = createdCount;
        this.duplicatedCount = duplicatedCount;
        this.addedScannedDevices = addedScannedDevices;
    }

    public Long getRejectedByLicenseServerCount() {
        return this.rejectedByLicenseServerCount;
    }

    public Integer getCreatedCount() {
        return this.createdCount;
    }

    public Integer getDuplicatedCount() {
        return this.duplicatedCount;
    }

    public Collection<ScannedDevice> getAddedScannedDevices() {
        return this.addedScannedDevices;
    }

    public String toString() {
        // Appends the whole addedScannedDevices collection, so the output grows with the number of
        // devices.
        return "ScannedDevicesAdditionResult(rejectedByLicenseServerCount=" + this.getRejectedByLicenseServerCount() + ", createdCount=" + this.getCreatedCount() + ", duplicatedCount=" + this.getDuplicatedCount() + ", addedScannedDevices=" + this.getAddedScannedDevices() + ")";
    }
}
