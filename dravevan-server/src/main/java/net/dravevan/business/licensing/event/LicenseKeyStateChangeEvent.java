/*
 * State-change event that pairs a license key with its new LicenseKeyState. Both values are set
 * once in the constructor and exposed read-only.
 */
package net.dravevan.business.licensing.event;

import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.unsorted.event.DravevanEvent;

public class LicenseKeyStateChangeEvent extends DravevanEvent implements StateChangeEvent {

    private final String licenseKey;
    private final LicenseKeyState licenseKeyState;

    public LicenseKeyStateChangeEvent(String licenseKey, LicenseKeyState licenseKeyState) {
        this.licenseKey = licenseKey;
        this.licenseKeyState = licenseKeyState;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public LicenseKeyState getLicenseKeyState() {
        return licenseKeyState;
    }

    /**
     * The output includes the full license key string, so anything that logs this event also logs
     * the key.
     */
    @Override
    public String toString() {
        return "LicenseKeyStateChangeEvent{" +
                "licenseKey='" + licenseKey + '\'' +
                ", licenseKeyState=" + licenseKeyState +
                '}';
    }

}
