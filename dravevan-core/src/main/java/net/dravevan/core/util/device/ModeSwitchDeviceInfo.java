/*
 * Turns either known or still-undiscovered device info into one read-only form with a device type
 * and a plain enable-password string. The constructor copies the shared fields and then chooses
 * where to read the type and password from, based on the source's concrete class. For an
 * UndiscoveredDeviceInfo both come from its discovered values, so they stay null until discovery
 * has set them.
 */
package net.dravevan.core.util.device;

import software.pritanor.core_api.shared.DeviceType;

public final class ModeSwitchDeviceInfo extends DeviceInfo {

    private final DeviceType type;
    private final String enablePassword;

    public <T extends DeviceInfo> ModeSwitchDeviceInfo(T source) {
        // A null source throws a NullPointerException here, before the type checks run.
        super(source.getAddress(), source.getUsername(), source.getPassword(), source.getRequestId());

        if (source instanceof DiscoveredDeviceInfo) {

            DiscoveredDeviceInfo discovered = (DiscoveredDeviceInfo) source;
            this.type = discovered.getType();

            if (discovered.getEnablePassword() != null) {
                this.enablePassword = discovered.getEnablePassword()
                        .getEnablePassword();
            } else {
                this.enablePassword = null;
            }

        } else if (source instanceof UndiscoveredDeviceInfo) {

            UndiscoveredDeviceInfo undiscovered = (UndiscoveredDeviceInfo) source;
            this.type = undiscovered.getDiscoveredType();

            if (undiscovered.getDiscoveredEnablePassword() != null) {
                this.enablePassword = undiscovered.getDiscoveredEnablePassword()
                        .getEnablePassword();
            } else {
                this.enablePassword = null;
            }

        } else {

            // Any other DeviceInfo subclass is rejected, since only these two supply a type and an
            // enable password.
            throw new IllegalArgumentException();
        }
    }

    public DeviceType getType() {
        return type;
    }

    public String getEnablePassword() {
        return enablePassword;
    }
}
