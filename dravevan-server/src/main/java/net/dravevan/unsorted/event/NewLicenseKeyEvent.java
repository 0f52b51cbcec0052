/*
 * Event carrying a new license key, also typed as a state change event.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dravevan.system.state.StateChangeEvent;

@Getter
@RequiredArgsConstructor
public class NewLicenseKeyEvent extends DravevanEvent implements StateChangeEvent {

    private final String licenseKey;
}
