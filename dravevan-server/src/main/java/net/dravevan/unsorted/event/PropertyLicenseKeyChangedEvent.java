/*
 * Event carrying a license key and whether it matches the group's current key, computed once at
 * construction.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.schema.Group;
import net.dravevan.system.state.StateChangeEvent;

@Getter
public class PropertyLicenseKeyChangedEvent extends DravevanEvent implements StateChangeEvent {

    private final String licenseKey;
    private final boolean keysEquals;

    public PropertyLicenseKeyChangedEvent(Group group, @NonNull String licenseKey) {
        this.licenseKey = licenseKey;
        // Lombok rejects a null key first; a null group key yields false, while equal text yields
        // true.
        this.keysEquals = licenseKey.equals(group.getLicenseKey());
    }

    @Override
    public String toString() {
        return "PropertyLicenseKeyChangedEvent{" +
                "licenseKey='" + licenseKey + '\'' +
                ", keysEquals=" + keysEquals +
                '}';
    }
}
