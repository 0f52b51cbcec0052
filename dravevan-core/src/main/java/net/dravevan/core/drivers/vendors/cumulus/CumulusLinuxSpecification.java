/*
 * Describes Cumulus Linux as a family with only a Linux shell prompt: no enable mode, no configure
 * mode and no pagination, so no commands or pagination regex are set. The instance is built once
 * at class load and shared through getInstance.
 */
package net.dravevan.core.drivers.vendors.cumulus;

import net.dravevan.core.cli.prompts.base.CumulusLinuxPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CumulusLinuxSpecification {

    private static final DeviceFamilySpecification instance = new CumulusLinuxSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.CUMULUS_LINUX)
                .basePrompt(new CumulusLinuxPrompt())

                .supportsEnableMode(false)

                .supportsConfigureMode(false)

                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
