/*
 * Pairs a list of Device records with a list of strings for devices not found. Both lists are kept
 * by reference exactly as passed to the constructor and returned unchanged.
 */
package net.dravevan.dto;

import java.util.List;

import net.dravevan.schema.Device;

public class OutputGroupDevicesAnalyse {
    private final List<Device> targetDevices;
    private final List<String> notFoundDevices;

    public List<Device> getTargetDevices() {
        return this.targetDevices;
    }

    public List<String> getNotFoundDevices() {
        return this.notFoundDevices;
    }

    public OutputGroupDevicesAnalyse(List<Device> targetDevices, List<String> notFoundDevices) {
        this.targetDevices = targetDevices;
        this.notFoundDevices = notFoundDevices;
    }
}
