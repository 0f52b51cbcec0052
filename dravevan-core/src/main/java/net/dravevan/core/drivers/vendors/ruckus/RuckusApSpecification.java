/*
 * Builds the DeviceFamilySpecification for Ruckus access points once, at class load, and returns
 * it through getInstance. It uses the Ruckus AP base prompt and declares no enable mode, no
 * configure mode and no pagination, so no other prompts or commands are set.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import net.dravevan.core.cli.prompts.base.RuckusApBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class RuckusApSpecification {
    private static final DeviceFamilySpecification instance = new RuckusApSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.RUCKUS_AP)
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
