/*
 * Builds the DeviceFamilySpecification for Ruckus wireless bridges once, at class load, and
 * returns it from getInstance. It reuses the access point family's RuckusApBasePrompt and declares
 * no enable mode, no configure mode and no pagination, which matches the backup driver running its
 * command without enable.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import net.dravevan.core.cli.prompts.base.RuckusApBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class RuckusWirelessBridgeSpecification {
    private static final DeviceFamilySpecification instance = new RuckusWirelessBridgeSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.RUCKUS_WIRELESS_BRIDGE)
                .basePrompt(new RuckusApBasePrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
