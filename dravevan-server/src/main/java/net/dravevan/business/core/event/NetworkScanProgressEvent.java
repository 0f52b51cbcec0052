/*
 * Mutable event reporting a network scan's state and config, set through Lombok setters after the
 * constructor, which also sets the ignore-user-info flag.
 */
package net.dravevan.business.core.event;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.dto.NetworkScanState;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.unsorted.event.DravevanEvent;

@Getter
@Setter
@ToString
public class NetworkScanProgressEvent extends DravevanEvent {

    private NetworkScanState state;
    private NetworkScanConfig config;

    public NetworkScanProgressEvent() {
        setIgnoreUserInfo(true);
    }
}
