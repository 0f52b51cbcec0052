/*
 * Event for the end of a network scan, holding the scan config and a scanned device count in which
 * -1 marks a canceled scan; scan id and preset name are read from the config.
 */
package net.dravevan.business.core.event;

import lombok.Getter;
import lombok.ToString;

import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.unsorted.event.DravevanEvent;

@Getter
@ToString
public class NetworkScanFinishedEvent extends DravevanEvent {
    private static final long serialVersionUID = -8461864968362313092L;
    private final NetworkScanConfig config;
    private final int scannedDevicesCount;


    /**
     * The one-argument form records a cancellation by passing -1, so wasCanceled returns true.
     */
    public NetworkScanFinishedEvent(NetworkScanConfig config) {
        this(config, -1);
    }

    public NetworkScanFinishedEvent(NetworkScanConfig config, int scannedDevicesCount) {
        this.config = config;
        this.scannedDevicesCount = scannedDevicesCount;
        setIgnoreUserInfo(true);
    }

    public boolean wasCanceled() {
        return scannedDevicesCount == -1;
    }

    /**
     * Reads through to the config on each call, so a null config makes this and
     * getNetworkScanPresetName throw NullPointerException.
     */
    public Long getScanId() {
        return config.getId();
    }

    public String getNetworkScanPresetName() {
        return config.getName();
    }
}
