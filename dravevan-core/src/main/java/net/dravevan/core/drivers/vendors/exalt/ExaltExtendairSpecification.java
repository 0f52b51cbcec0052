/*
 * Holds the single DeviceFamilySpecification for Exalt ExtendAir devices, built once at class load
 * and shared by the backup and discovery drivers through getInstance. It sets only the device type
 * and the base prompt, declares no enable or configure mode, and declares that paging is not used.
 */
package net.dravevan.core.drivers.vendors.exalt;

import net.dravevan.core.cli.prompts.base.ExaltExtendairPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class ExaltExtendairSpecification {

    private static final DeviceFamilySpecification instance = new ExaltExtendairSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.EXALT_EXTENDAIR)
                .basePrompt(new ExaltExtendairPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
