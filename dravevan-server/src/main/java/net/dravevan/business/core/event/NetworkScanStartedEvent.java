/*
 * Event announcing a network scan's start by scan id and preset name; the constructor sets the
 * ignore-user-info flag, and Lombok supplies getters and toString.
 */
package net.dravevan.business.core.event;

import lombok.Getter;
import lombok.ToString;

import net.dravevan.unsorted.event.DravevanEvent;

@Getter
@ToString
public class NetworkScanStartedEvent extends DravevanEvent {
    private final Long scanId;
    private final String networkScanPresetName;

    public NetworkScanStartedEvent(Long scanId, String networkScanPresetName) {
        this.scanId = scanId;
        this.networkScanPresetName = networkScanPresetName;
        setIgnoreUserInfo(true);
    }
}
